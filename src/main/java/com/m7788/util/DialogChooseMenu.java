/*
 * Shows a three-row chooser dialog and turns the tapped row into a callback. The camera row
 * reports flag 1 and the file row reports flag 3. The cancel row reports nothing and calls
 * LogoutUtil's exit instead.
 */
package com.m7788.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.m7788.screen.R;
import com.tool.utils.LogoutUtil;

public class DialogChooseMenu extends Dialog implements android.view.View.OnClickListener {

    /**
     * Receives the chosen flag. It is used without a null check, so the constructor must be given
     * a non-null listener.
     */
    OnChoosePhotoListener onChoosePhotoListener;

    public DialogChooseMenu(Context context, OnChoosePhotoListener opl) {
        super(context, R.style.dialog);
        onChoosePhotoListener = opl;
        setContentView(R.layout.dialog_choose_menu);

        LinearLayout camera = (LinearLayout) this.findViewById(R.id.dcm_ll_camera);
        camera.setOnClickListener(this);
        LinearLayout cancel = (LinearLayout) this.findViewById(R.id.dcm_ll_cancel);
        cancel.setOnClickListener(this);
        LinearLayout cameraAuto = (LinearLayout) this.findViewById(R.id.dcm_ll_file);
        cameraAuto.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every row dismisses the dialog first, including cancel, and only then runs its action.
        this.dismiss();
        switch (v.getId()) {
            case R.id.dcm_ll_camera:
                onChoosePhotoListener.refreshImage(1);
                break;
            case R.id.dcm_ll_file:
                onChoosePhotoListener.refreshImage(3);
                break;
            case R.id.dcm_ll_cancel:
                LogoutUtil.getInstance().exit();
                break;

        }
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    public interface OnChoosePhotoListener {
        public void refreshImage(int flag);
    }

}
