/*
 * On click, dismisses the dialog held in VisitReadyFragment's static dialog field and clears that
 * field; onClick does not use the stored fragment.
 */
package app.checkin;

import android.view.View;

public class DismissClickListener implements View.OnClickListener {
    public final VisitReadyFragment fragment;

    public DismissClickListener(VisitReadyFragment visitReadyFragment) {
        this.fragment = visitReadyFragment;
    }

    @Override
    public void onClick(View v) {
        VisitReadyFragment.getDialog().dismiss();
        VisitReadyFragment.setDialog(null);
    }
}
