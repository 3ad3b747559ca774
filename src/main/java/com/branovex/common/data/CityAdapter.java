/*
 * Feeds a spinner or auto-complete view with cities and puts an empty hint row at position 0.
 * Because of that row, position n maps to city n-1, and position 0 gives a null item with id -1.
 * The full list is kept in source_citys. Filtering swaps cur_citys for the cities whose
 * lower-cased "name. region" text starts with the typed prefix. isCityNameWithRegion chooses
 * between CityData.toString and the bare name, both for row text and for the text put back into
 * the input.
 */
package com.branovex.common.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.branovex.common.BaseActivity;
import com.branovex.common.LuckyChildCommonApp;
import com.branovex.common.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class CityAdapter extends BaseAdapter implements Filterable {

    private Context context;
    private List<CityData> cur_citys;
    private LayoutInflater lInflater;
    private boolean isCityNameWithRegion = true;
    private List<CityData> source_citys;
    private CityFilter cityFilter;

    public CityAdapter(ArrayList<CityData> _citys, Context ctx, boolean _isCityNameWithRegion) {

        isCityNameWithRegion=_isCityNameWithRegion;
        // A null context falls back to the application context so the inflater and string lookups
        // still work.
        if (ctx == null)
            context = LuckyChildCommonApp.getApplication();
        else
            context = ctx;

        lInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both fields start as the same list object. Filtering only reassigns cur_citys, so the
        // full list is kept for later searches.
        cur_citys = _citys;
        source_citys = cur_citys;
    }





    @Override
    public int getCount() {
        // The extra 1 is the hint row, so an empty city list still gives a count of 1.
        return cur_citys.size()+1;
    }

    @Override
    public Object getItem(int position) {
        if (position == 0)
            return null;
        else
            return cur_citys.get(position-1);
    }

    @Override
    public long getItemId(int position) {
        if (position == 0)
            return -1;
        else
            return cur_citys.get(position-1).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // The platform layout simple_spinner_item has a TextView as its root, which is why the
            // view is cast to TextView below.
            view = lInflater.inflate(android.R.layout.simple_spinner_item, parent,
                    false);
        }

        // the first row is an empty placeholder showing the hint
        if(position == 0)
        {
            ((TextView) view).setText("");
            ((TextView) view).setHint(context.getString(R.string.l_select_town_hint));
        }
        else {
            // getItem already applies the minus-one shift for the hint row.
            CityData city = (CityData) getItem(position);

            BaseActivity.setTextToTextView(view, isCityNameWithRegion?city.toString():city.name);
        }

        return view;

    }
    @Override
    public Filter getFilter() {

        // Created on first use and then reused for every later filter request.
        if(cityFilter == null)
            cityFilter = new CityFilter();

        return cityFilter;
    }


    public Collection<CityData> getCityStartWithPrefix(CharSequence constraint)
    {
        // With a null or empty constraint, the source list itself is returned without copying.
        Collection<CityData> matchingCitys = source_citys;

        if (constraint != null && constraint.length() != 0 && matchingCitys != null) {
        String prefixString = constraint.toString().toLowerCase(Locale.getDefault());

            matchingCitys = new ArrayList<CityData>();
            for (CityData city : source_citys) {
                 // The match text is the name, ". " and then the region, all lower-cased. For
                 // example, "Omsk" in "Omsk Oblast" matches both "om" and "omsk. o". A null region
                 // leaves "omsk. ".
                 if ( (city.name.toLowerCase(Locale.getDefault())+". " +(city.name_region == null ? "" : city.name_region.toLowerCase(Locale.getDefault()))  ).startsWith(prefixString))
                    matchingCitys.add(city);
            }
        }


        return matchingCitys;
    }


    private class CityFilter extends Filter {

        @Override
        public CharSequence convertResultToString(Object resultValue) {

            // A null value, such as the hint row, converts to "". Otherwise the text follows the
            // same name-or-region choice as getView.
            return resultValue == null ? "" : isCityNameWithRegion?resultValue.toString():((CityData) resultValue).name;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Android runs performFiltering on a background thread and publishResults on the UI
            // thread, so only publishResults touches cur_citys.
            if (source_citys == null)
                return null;

            FilterResults results = new FilterResults();

            Collection<CityData> citys = getCityStartWithPrefix(constraint);

            results.values = citys;
            results.count = citys.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {

            // Replaces the displayed list. The hint row stays at position 0 because getCount adds
            // it on top.
            cur_citys = (List<CityData>) results.values;

            // A filter with no matches invalidates the view's data instead of just refreshing it.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

}
