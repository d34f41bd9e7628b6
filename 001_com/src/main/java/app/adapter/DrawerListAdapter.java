package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talsara.gatekeeper.R;

/**
 * Drawer menu rows: one row per string resource id, shown in the tvTitle of the row layout.
 */
public class DrawerListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int layoutRes;
    private final int[] menuIds;

    public DrawerListAdapter(Context context, int layoutRes, int[] menuIds) {
        this.inflater = LayoutInflater.from(context);
        this.layoutRes = layoutRes;
        this.menuIds = menuIds;
    }

    @Override
    public int getCount() {
        return menuIds.length;
    }

    @Override
    public Object getItem(int position) {
        return menuIds[position];
    }

    @Override
    public long getItemId(int position) {
        return menuIds[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(layoutRes, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tvTitle)).setText(menuIds[position]);
        return convertView;
    }
}
