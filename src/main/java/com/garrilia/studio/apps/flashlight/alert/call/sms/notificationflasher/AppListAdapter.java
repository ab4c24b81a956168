/*
 * Binds Contact_Model rows to item_app_list views and ties each row's checkbox to a boolean in the
 * "FlashonCallSMS" preferences, keyed by package name. getView inflates a view only when no
 * recycled one is passed in, and caches that view's widgets in a ViewHolder. On that first
 * inflation it also copies every saved true flag into the models. The checkbox listener writes
 * each change to both the preferences and the model. Each bind sets the box from the model, so a
 * recycled view shows its new row's state.
 */
package com.garrilia.studio.apps.flashlight.alert.call.sms.notificationflasher;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrilia.studio.apps.flashlight.alert.call.sms.R;

import java.util.ArrayList;

public class AppListAdapter extends BaseAdapter  {
    Context context;
    ArrayList<Contact_Model> InstalledApps;
    private SharedPreferences sharedPref;
    private  SharedPreferences.Editor prefEditor;


    public AppListAdapter(Context mContext, ArrayList<Contact_Model> list) {
        context = mContext;
        this.InstalledApps = list;
        sharedPref = context.getSharedPreferences("FlashonCallSMS", Context.MODE_PRIVATE);
        prefEditor = sharedPref.edit();
    }

    @Override
    public int getCount() {
        return InstalledApps.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are read from InstalledApps by position, as getView does, not through this method.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the list index, so it matches the position that is stored in the checkbox tag.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The model for this position drives the whole bind; for example, position 3 shows the
        // fourth app in AppList's order.
        final Contact_Model iData = InstalledApps.get(position);

        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.item_app_list, parent, false);

            // well set up the ViewHolder
            holder = new ViewHolder();
            holder.appName = convertView.findViewById(R.id.App_Name);
            holder.appPackage = convertView.findViewById(R.id.PackageName);
            holder.checkbox = convertView.findViewById(R.id.AppCheckBox);
            holder.appIcon = convertView.findViewById(R.id.App_Icon);

            // restore the checked state of apps saved in the preferences
            for (int i = 0; InstalledApps.size() > i; i++) {
                // This scan covers the whole list but runs only when a view is freshly inflated. A
                // package stored true marks its model checked; a package stored false or absent is
                // left unchanged. The listener is not attached yet, so setting the box here writes
                // nothing back, and the bind below overwrites it anyway.
                if (sharedPref.getBoolean(InstalledApps.get(i).getPackage_name(), false)) {
                    InstalledApps.get(i).setChecked(true);
                    holder.checkbox.setChecked(InstalledApps.get(i).isChecked());
                    Log.e("CheckAppsin Pref", InstalledApps.get(i).getPackage_name());
                }
            }

            // The listener is attached once per inflated view, so it cannot capture a position; it
            // reads the tag that every bind below refreshes.
            holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The tag is the row's index into InstalledApps, as set by the latest bind of
                    // this view.
                    int rowPosition = (Integer) buttonView.getTag();
                    if (isChecked) {

                        // The key is the package name that ServiceNotificationAccess looks up on
                        // each notification. apply saves without blocking the UI thread.
                        prefEditor.putBoolean(InstalledApps.get(rowPosition).getPackage_name(), true).apply();
                        Log.e("selected Package", InstalledApps.get(rowPosition).getPackage_name());
                    } else if (!isChecked) {
                        Log.e("UNselected Package", InstalledApps.get(rowPosition).getPackage_name());
                        // Unchecking stores false rather than removing the key; both read as not
                        // selected, because every reader here defaults to false.
                        prefEditor.putBoolean(InstalledApps.get(rowPosition).getPackage_name(), false).apply();
                    }


                    // Keeping the model in step means the next bind of this row, in any recycled
                    // view, shows the same tick.
                    InstalledApps.get(rowPosition).setChecked(buttonView.isChecked());

                }
            });




            // store the holder with the view
            convertView.setTag(holder);
            convertView.setTag(R.id.checkbox, holder.checkbox);


        } else {
            // we've just avoided calling findViewById() on resource over and over
            holder = (ViewHolder) convertView.getTag();
        }

        // Must come before the setChecked below, since that call can fire the listener, which
        // reads this tag.
        holder.checkbox.setTag(position);

        holder.appName.setText(iData.getName());
        holder.appPackage.setText(iData.getPackage_name());
        holder.appIcon.setImageDrawable(iData.getAppIcon());

        // If this changes the box, it fires the listener for this same row, which rewrites the
        // value just read from the model.
        holder.checkbox.setChecked(InstalledApps.get(position).isChecked());


        return convertView;

    }

    /**
     * Holds the four widgets found once per inflated view, so rebinding a recycled view does no
     * lookups.
     */
    static class ViewHolder {
        private TextView appName;
        private TextView appPackage;
        private CheckBox checkbox;
        private ImageView appIcon;
    }


}
