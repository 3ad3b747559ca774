/*
 * Posts to VK through VKShareDialog. The bundle's "link", "name" and "picture" entries become
 * dialog attachments, and the dialog's outcome is mapped onto an OnPostingCompleteListener.
 * Completion reports success with this network's id. Cancellation and a failure to show the dialog
 * both report an error, and a show failure also puts the exception message in a dialog on the top
 * activity.
 */
package com.branovex.common.net;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.github.gorbin.asne.core.listener.OnPostingCompleteListener;
import com.github.gorbin.asne.vk.VkSocialNetwork;
import com.branovex.common.BaseActivity;
import com.branovex.common.LuckyChildCommonApp;
import com.branovex.common.R;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKShareDialog;

// Публикация во ВКонтакте через диалог VKShareDialog
public class VkSocialNetworkWithShareDialog extends VkSocialNetwork {

    public VkSocialNetworkWithShareDialog(Fragment fragment, String appId, String[] scopes) {
        super(fragment, appId, scopes);
    }

    @Override
    public void requestPostDialog(Bundle bundle, final OnPostingCompleteListener onPostingCompleteListener) {

        String link = bundle.getString("link");
        String text = bundle.getString("name");
        // With a non-empty link, text becomes the link itself and is used below as the attachment
        // title.
        if (link!=null && link.length()!=0) text = link;

        // The dialog's own text is set empty, so the content is carried only by the attachments.
        VKShareDialog dialog = new VKShareDialog()
                .setText("");
        // При необходимости отправить ссылку вместе с отправкой
        if (link!=null && link.length()!=0) dialog.setAttachmentLink(text, link);
        // A Bitmap under "picture" is attached as a PNG upload image; when it is absent, no image
        // is attached.
        Bitmap bitmap = bundle.getParcelable("picture");
        if (bitmap!=null) dialog.setAttachmentImages(new VKUploadImage[] {
                new VKUploadImage(bitmap, VKImageParameters.pngImage())
        });

        dialog.setShareDialogListener(new VKShareDialog.VKShareDialogListener() {
            @Override
            public void onVkShareComplete(int postId) {
                Log.e("vk", "onVkShareComplete: " + postId);
                // Reports success with the network id; the VK post id is only logged.
                onPostingCompleteListener.onPostSuccessfully(VkSocialNetworkWithShareDialog.this.getID());
            }

            @Override
            public void onVkShareCancel() {
                Log.e("vk", "onVkShareCancel.");
                // Cancellation is reported through onError with the same request tag used for a
                // show failure, so the caller sees both as a failed post.
                onPostingCompleteListener.onError(VkSocialNetworkWithShareDialog.this.getID(), "SocialNetwork.REQUEST_POST_DIALOG", "Отменено", null);
            }
        });

        Log.e("vk", "mSocialNetworkManager: " + this.mSocialNetworkManager);
        // show can throw, for example when the fragment manager cannot take the dialog. The error
        // is then shown on the top activity and reported to onPostingCompleteListener.
        try {
            dialog.show(mSocialNetworkManager.getFragmentManager(), "VK_SHARE_DIALOG");
        } catch (Exception ex){
            Resources resources = LuckyChildCommonApp.getApplication().getResources();
            BaseActivity.showDialogOnTopActivity(resources.getString(R.string.m_error),
                    ex.getMessage(),
                    resources.getString(R.string.m_ok));
            onPostingCompleteListener.onError(VkSocialNetworkWithShareDialog.this.getID(), "SocialNetwork.REQUEST_POST_DIALOG", ex.getMessage(), null);
        }

    }

}
