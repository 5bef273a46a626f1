/*
 * A plain ImageView subclass with no added behaviour, giving avatars their own type.
 */
package com.sysato.game.sdk.feedback;

import android.content.Context;
import android.widget.ImageView;

/** Shows a user's avatar. */
public class AvatarImageView extends ImageView {
    public AvatarImageView(Context context) {
        super(context);
    }
}
