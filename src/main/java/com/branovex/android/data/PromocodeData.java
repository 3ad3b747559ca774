/*
 * Holds a promo code with its creation and expiry dates, amount and status, and turns these into
 * display strings taken from string resources. The status arrives as text, and setStatus maps it
 * to the enum; anything it does not recognize becomes UNKNOWN.
 */
package com.branovex.android.data;

import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.common.BaseUtils;

import java.util.Date;

//• Код промокода
//• Дату активации
//• Дату срока действия кода
//• Сумму промокода(числом)
//• Состояние промокода:
//Например «Активен»/»Истек»/» Использован» и т.д.

public class PromocodeData {
    public String       code;
    public Date         dateCreate;
    public Date         dateExpire;
    public int          summ;

    /**
     * Starts as UNKNOWN until setStatus maps a value.
     */
    private PromocodeStatusType status = PromocodeStatusType.UNKNOWN;

    public PromocodeStatusType getStatus() {
        return status;
    }

    /**
     * Matching ignores case, so "active" and "Active" both give ACTIVE. Each matched case returns
     * at once, so the final assignment runs only for null or for unrecognized text such as
     * "pending", which leaves UNKNOWN.
     */
    public void setStatus(String status) {
        if (status != null) {
            String statusForCompare = status.toUpperCase();

            switch (statusForCompare) {
                case "ACTIVE":
                    this.status = PromocodeStatusType.ACTIVE;
                    return;
                case "EXPIRED":
                    this.status = PromocodeStatusType.EXPIRED;
                    return;
                case "USED":
                    this.status = PromocodeStatusType.USED;
                    return;
            }
        }

        this.status = PromocodeStatusType.UNKNOWN;
    }

    ///////////////////////////////////////////////////////////////////////////
    //  utilities
    //
    public enum PromocodeStatusType {
        UNKNOWN,
        ACTIVE,
        EXPIRED,
        USED
    }

    public String getSummStr() {

        // The amount is inserted as an integer into the resource format.
        return String.format(MyBabyApp.getStringResource(R.string.l_promocode_summ_str),
                summ);
    }

    public String getStatusStr() {
        // UNKNOWN has no case of its own and falls through to the unknown-status string.
        switch (status) {
            case ACTIVE:
                return MyBabyApp.getStringResource(R.string.l_promocode_status_active);
            case EXPIRED:
                return MyBabyApp.getStringResource(R.string.l_promocode_status_expired);
            case USED:
                return MyBabyApp.getStringResource(R.string.l_promocode_status_used);
        }

        return MyBabyApp.getStringResource(R.string.l_promocode_status_unknown);
    }

    public String getDateCreateStr() {
        // Both date strings come from the same BaseUtils helper.
        return BaseUtils.getStringFromDateDDMMYYYY(dateCreate);
    }


    public String getDateExpireStr() {
        return BaseUtils.getStringFromDateDDMMYYYY(dateExpire);
    }

}
