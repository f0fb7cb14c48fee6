/*
 * Supplies permission rows to an AdapterView list, each showing a permission's name and icon. The
 * type string given at construction styles every row the same way. "service" gives a white name;
 * "activityDP" gives a bold black name with the description shown; any other type gives a black
 * name. Row views are reused through convertView, and a holder is stored as the view's tag.
 */
package com.evmero.redgreen.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evmero.redgreen.R;
import com.evmero.redgreen.model.AppBasedPermissions;

import java.util.ArrayList;

public class PermissionsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<AppBasedPermissions> permissions;
    /**
     * Compared ignoring case in getView; it is fixed at construction, so every row shares one
     * style.
     */
    private String permissionType;

    public PermissionsAdapter(Context context, ArrayList<AppBasedPermissions> permissions, String permissionType) {
        this.context = context;
        this.permissionType = permissionType;
        this.permissions = permissions;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return permissions.size();
    }

    @Override
    public Object getItem(int position) {
        return permissions.get(position);
    }

    @Override
    public long getItemId(int position) {
         // The position doubles as the ID, so IDs shift when items are added or removed.
         return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A view is inflated only when there is none to reuse, and its holder is attached as the
        // tag so it can be found on reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.app_permission_list_item, parent, false);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The views are looked up on every call, including for reused rows, so the holder is
        // refilled each time.
        holder.permissionName = (TextView) convertView.findViewById(R.id.txt_permission);
        holder.permissionDesc = (TextView) convertView.findViewById(R.id.txt_permission_desc);
        holder.permissionIcon = (ImageView) convertView.findViewById(R.id.img_permission_icon);

        if (permissionType.equalsIgnoreCase("service")) {
            holder.permissionName.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else if (permissionType.equalsIgnoreCase("activityDP")) {
            holder.permissionName.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.permissionDesc.setVisibility(View.VISIBLE);
            holder.permissionDesc.setText(permissions.get(position).getPermissionDesc());
            holder.permissionName.setTypeface(Typeface.DEFAULT_BOLD);
        }else{
            holder.permissionName.setTextColor(ContextCompat.getColor(context, R.color.black));
        }

        holder.permissionName.setText(permissions.get(position).getPermissionName());
        holder.permissionIcon.setImageDrawable(permissions.get(position).getPermissionIcon());

        return convertView;
    }

    /**
     * Its fields are filled in getView rather than by its own constructor.
     */
    public class ViewHolder {
       TextView permissionName;
        TextView permissionDesc;
       ImageView permissionIcon;

    }

}
