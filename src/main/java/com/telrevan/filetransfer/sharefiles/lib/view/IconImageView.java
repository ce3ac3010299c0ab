/*
 * Image view whose constructor, once the parent has applied the layout attributes, replaces the
 * image with a grey CommunityMaterial file icon that IconFactory builds at size 70.
 */
package com.telrevan.filetransfer.sharefiles.lib.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.telrevan.filetransfer.sharefiles.util.IconFactory;

public class IconImageView extends AppCompatImageView {

    public IconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIconDrawable();
    }

    public void setIconDrawable() {
        setImageDrawable(
                IconFactory.greyIconSized(CommunityMaterial.Icon.cmd_file, 70));
    }
}
