package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.constant.PermissionListItem;

import java.util.ArrayList;

/**
 * Permission consent rows, as ActivityPermissionAgree fills them: level 1 is a divider; permissionName
 * (section title) or permissionGroup (section note) is a header; otherwise priority is the icon,
 * description the permission name and label its explanation.
 */
public class PermissionListAdapter extends ArrayAdapter<PermissionListItem> {
    private final LayoutInflater inflater;
    private final int layoutRes;

    public PermissionListAdapter(Context context, int layoutRes, ArrayList<PermissionListItem> items) {
        super(context, layoutRes, items);
        this.inflater = LayoutInflater.from(context);
        this.layoutRes = layoutRes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(layoutRes, parent, false);
        }
        PermissionListItem item = getItem(position);
        String header = item.permissionName.length() > 0 ? item.permissionName : item.permissionGroup;

        convertView.findViewById(R.id.vDivider).setVisibility(item.level == 1 ? View.VISIBLE : View.GONE);
        show((TextView) convertView.findViewById(R.id.tvTitle), item.level == 1 ? "" : header);
        show((TextView) convertView.findViewById(R.id.tvName), item.description);
        show((TextView) convertView.findViewById(R.id.tvDescription), item.label);
        ImageView icon = (ImageView) convertView.findViewById(R.id.ivIcon);
        icon.setVisibility(item.priority > 0 ? View.VISIBLE : View.GONE);
        if (item.priority > 0) {
            icon.setImageResource(item.priority);
        }
        return convertView;
    }

    private static void show(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
