/*
 * Starts a DownloadTask that fetches the avatar URL saved under "avatarLogo" into the given
 * ImageView, and does nothing when no URL is saved.
 */
package com.lorleVia;

import android.content.SharedPreferences;
import android.widget.ImageView;

import com.lorleVia.helper.DownloadTask;

public class setImageViewHttp {

    public void loadAvatar(SharedPreferences preferences, ImageView mAvatarLogoImg) {
        String avatarLogoString = preferences.getString("avatarLogo", "");
        if (!avatarLogoString.equals("")) {
            new DownloadTask(mAvatarLogoImg).execute(avatarLogoString);
        }
    }
}
