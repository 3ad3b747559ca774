// Stand-in for the VK SDK: VKShareDialog, as an androidx DialogFragment (the served one extends android.support.v4's and doesn't link).
package com.vk.sdk.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.vk.sdk.api.photo.VKUploadImage;

/**
 * Shows what would be posted; as no one is signed in, it can only be closed, which the listener
 * hears as a cancel.
 */
public class VKShareDialog extends DialogFragment {
    public interface VKShareDialogListener {
        /**
         * Never called in this stub, since nothing is posted; the VK SDK calls it with the new
         * wall post's id after a successful post.
         */
        void onVkShareComplete(int postId);

        void onVkShareCancel();
    }

    private CharSequence text;
    private String linkTitle;
    private String linkUrl;
    private VKUploadImage[] images;
    private VKShareDialogListener listener;

    public VKShareDialog setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public VKShareDialog setAttachmentLink(String title, String url) {
        linkTitle = title;
        linkUrl = url;
        return this;
    }

    public VKShareDialog setAttachmentImages(VKUploadImage[] images) {
        this.images = images;
        return this;
    }

    public VKShareDialog setShareDialogListener(VKShareDialogListener listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        StringBuilder message = new StringBuilder("Публикация во ВКонтакте недоступна: вход не выполнен.");
        if (text != null && text.length() > 0) message.append("\n\n").append(text);
        if (linkUrl != null) message.append("\n\n").append(linkTitle).append("\n").append(linkUrl);
        if (images != null && images.length > 0) message.append("\n\nИзображений: ").append(images.length);
        return new AlertDialog.Builder(getActivity())
                .setTitle("ВКонтакте")
                .setMessage(message)
                .setNegativeButton("Закрыть", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelled();
                    }
                })
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        cancelled();
    }

    private void cancelled() {
        if (listener != null) listener.onVkShareCancel();
        listener = null;
    }
}
