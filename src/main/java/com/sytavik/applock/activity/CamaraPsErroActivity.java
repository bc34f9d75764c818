/*
 * Shows photos stored as ".data" files in the app's external "img" folder as a grid of thumbnails,
 * each labelled new or old. initViews checks AppEntryStore for entries and, if there are any,
 * attaches an empty PhotoAdapter. loadPhotos then decodes the files on a background thread and
 * posts each entry to the main-thread handler, which adds it to the list and re-sorts with
 * photoComparator. Displaying an item renames its file with an "old" prefix, so the next load
 * reads it as seen. The banner menu opens settings or deletes every listed file, and tapping a
 * photo hands the whole list to MyApplication for ShowPhotoActivity.
 */
package com.sytavik.applock.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sytavik.applock.R;
import com.sytavik.applock.application.MyApplication;
import com.sytavik.applock.base.BaseActivity;
import com.sytavik.applock.popup.ActionItem;
import com.sytavik.applock.mode.AppEntryStore;
import com.sytavik.applock.util.ActionBarHelper;
import com.sytavik.applock.util.BitmapUtil;
import com.sytavik.applock.util.BitmapUtils;
import com.sytavik.applock.util.ScreenUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class CamaraPsErroActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private GridView photoGrid;
    private FrameLayout emptyView;
    private int pendingCount;
    private int pendingIndex;
    private WindowManager windowManager;
    private PopupMenu popupMenu;
    private View bannerMore;
    private PhotoAdapter photoAdapter;
    /**
     * Created while the activity is constructed, so it posts to the main thread; loadPhotos uses
     * it so the adapter list is only changed on that thread.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_activity_camera_psw_erro);
        ActionBarHelper.setBannerTitle(this, getString(R.string.applock_app_camar_title_left));
    }

    @Override
    public void initViews() {
        emptyView = (FrameLayout) findViewById(R.id.fl_no_photo);
        photoGrid = (GridView) findViewById(R.id.gv_erro_photo);

        // The loaded entries only decide between the grid and the empty view. The list is then
        // cleared and reused as the adapter's backing list, so the grid starts empty and fills as
        // loadPhotos posts entries.
        ArrayList<AppEntryStore> entriesList = AppEntryStore.getInstance().loadEntries(context, true);
        boolean hasPic = true;
        if (entriesList != null && entriesList.size() > 0) {
            emptyView.setVisibility(View.GONE);
            photoGrid.setVisibility(View.VISIBLE);

            entriesList.clear();
            photoAdapter = new PhotoAdapter(entriesList);
            photoGrid.setAdapter(photoAdapter);

            loadPhotos();
        } else {
            // With hasPic false, buildPopupMenu leaves out the delete-all item and photoAdapter
            // stays null.
            hasPic = false;
            emptyView.setVisibility(View.VISIBLE);
            photoGrid.setVisibility(View.GONE);
        }
        // The listener is set in both branches; in the empty branch the grid is GONE, so it
        // receives no taps.
        photoGrid.setOnItemClickListener(this);

        bannerMore = findViewById(R.id.banner_more);
        buildPopupMenu(bannerMore, hasPic);
        bannerMore.setVisibility(View.VISIBLE);
        bannerMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupMenu.show();
            }
        });
    }

    class PhotoAdapter extends BaseAdapter {

        /**
         * Backing list shared with the runnables posted by loadPhotos, the comparator sort,
         * delete-all and ShowPhotoActivity through MyApplication.
         */
        private final ArrayList<AppEntryStore> items;

        public PhotoAdapter(ArrayList<AppEntryStore> items) {
            this.items = items;
        }

        public ArrayList<AppEntryStore> getItems() {
            return items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses a recycled cell when the grid supplies one and inflates a new cell only when
            // it does not.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.applock_item_photo_gridview, null);
            }

            ImageView imageView = (ImageView) convertView.findViewById(R.id.item_photo_iv);
            TextView timeTv = (TextView) convertView.findViewById(R.id.item_time_tv);
            AppEntryStore entry = items.get(position);
            imageView.setImageBitmap(entry.bitmap);

            // Mark the photo as seen by prefixing its file name with "old"
            File oldFile = new File(entry.path);
            String fileName = oldFile.getName();
            // For example "12345.data" becomes "old12345.data". The entry's isNew flag keeps its
            // loaded value, so the label changes only after the next load reads the new name.
            if (!fileName.contains("old")) {
                String newFileName = "old" + fileName;
                File newFile = new File(oldFile.getParentFile() + "/" + newFileName);
                oldFile.renameTo(newFile);

                // The stored path must follow the rename; otherwise captureTime and delete-all
                // would point at a file that no longer exists.
                items.get(position).path = oldFile.getParentFile() + "/" + newFileName;
            }
            if (entry.isNew) {
                timeTv.setTextColor(Color.RED);
                timeTv.setText(entry.time + "(New" + ")");
            } else {
                timeTv.setText(entry.time + "(Old" + ")");
                timeTv.setTextColor(context.getResources().getColor(R.color.applock_primary_textcolor_2));
            }

            return convertView;
        }
    }

    public void loadPhotos() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Thumbnails are a third of the screen width: on a 1080 px wide screen a photo is
                // sampled down and centre-cropped to 360 by 360.
                final int thumbSize = ScreenUtil.getScreenWidth(context) / 3;
                ScreenUtil.initScreen(context);

                File imgDir = context.getExternalFilesDir("img");
                // A missing or empty folder skips the loop, so nothing is posted and the grid
                // stays empty.
                if (imgDir.exists() && imgDir.listFiles().length > 0) {
                    File[] files = imgDir.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        final File photoFile = files[i];
                        if (photoFile.isFile() && photoFile.getName().endsWith(".data")) {
                            final AppEntryStore entry = new AppEntryStore();
                            entry.path = photoFile.getAbsolutePath();

                            Bitmap photoBitmap = BitmapUtil.decodeSampledFile(entry.path, thumbSize);
                            entry.bitmap = BitmapUtils.cropCenter(photoBitmap, thumbSize, thumbSize);

                            // File name is the capture time in millis, prefixed with "old" once seen
                            String time = entry.path.substring(entry.path.lastIndexOf("/") + 1, entry.path.lastIndexOf("."));
                            // Trace: "old12345.data" gives "old12345", then substring(3) gives
                            // "12345" and isNew is false. A name that is not a number after the
                            // prefix makes parseLong throw, which ends this thread.
                            if (time.contains("old")) {
                                entry.isNew = false;
                                time = time.substring(3);
                            } else {
                                entry.isNew = true;
                            }
                            long captureMillis = Long.parseLong(time);
                            Date captureDate = new Date(captureMillis);
                            // The day comes first in the displayed text, so sorting cannot use
                            // entry.time.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                            entry.time = dateFormat.format(captureDate);

                            // Each entry is handed to the main thread one at a time, so photos
                            // show up as they finish decoding.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    // After "delete all" the grid stays hidden, and photos still
                                    // arriving are deleted too.
                                    if (photoGrid.getVisibility() != View.VISIBLE) {
                                        new File(entry.path).delete();
                                    }
                                    photoAdapter.getItems().add(entry);
                                    // The whole list is sorted again after every added entry, so
                                    // the order is right after each arrival.
                                    Collections.sort(photoAdapter.getItems(), photoComparator);
                                    photoAdapter.notifyDataSetChanged();
                                }
                            });

                        }
                    }
                }
            }
        }).start();
    }

    // New photos first, then by capture time in descending order
    private Comparator<AppEntryStore> photoComparator = new Comparator<AppEntryStore>() {

        // The shown time reads day first, so as text it does not order by date: the capture time
        // is taken from the file name.
        private long captureTime(AppEntryStore entry) {
            // Strips the three-character "old" prefix when present and everything from the last
            // dot onward: "old12345.data" gives 12345.
            String name = new File(entry.path).getName();
            return Long.parseLong(name.substring(name.startsWith("old") ? 3 : 0, name.lastIndexOf('.')));
        }

        @Override
        public int compare(AppEntryStore lhs, AppEntryStore rhs) {
            // Stays 0 only for two entries of the same kind with equal capture times.
            int comp = 0;
            if (lhs.isNew) {
                if (!rhs.isNew) {
                    comp = -1;
                } else {
                    if (lhs.isNew && rhs.isNew) {
                        // Negating the comparison puts later photos first: times 5 and 9 give -1 *
                        // -1 = 1, so the photo taken at 9 sorts first.
                        comp = Long.compare(captureTime(lhs), captureTime(rhs)) * -1;
                    }
                }
            } else if (rhs.isNew) {
                // An old lhs against a new rhs returns 1, so the new photo comes first.
                comp = 1;
            } else {
                if (!lhs.isNew && !rhs.isNew) {
                    comp = Long.compare(captureTime(lhs), captureTime(rhs)) * -1;
                }
            }
            return comp;
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // photoAdapter is null when no entries existed at start, and then taps do nothing.
        if (photoAdapter != null) {
            ArrayList<AppEntryStore> photos = photoAdapter.getItems();
            Intent intent = new Intent(context, ShowPhotoActivity.class);
            // The full list goes through the application object and only the tapped index travels
            // in the intent.
            MyApplication.getInstance().setAppGroups(photos);
            intent.putExtra("currentIndex", position);
            startActivity(intent);
        }
    }

    /**
     * Builds a new PopupMenu into the field on each call, with the settings item always and the
     * delete item only when showDeleteBtn is true.
     */
    private void buildPopupMenu(final View anchor, boolean showDeleteBtn) {
        popupMenu = new PopupMenu(anchor);
        ActionItem setting = new ActionItem();
        setting.setTitle(getString(R.string.applock_setting));
        setting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AppLockSettingActivity.class);
                // Tells AppLockSettingActivity that it was opened from the photo screen.
                intent.putExtra("isErroPhoto", true);
                startActivity(intent);
                popupMenu.dismiss();
            }
        });
        popupMenu.addAction(setting);

        if (showDeleteBtn) {
            ActionItem deletePhoto = new ActionItem();
            deletePhoto.setTitle(getString(R.string.applock_delete_all_photo));
            deletePhoto.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (photoAdapter != null) {
                        // Deletes each listed file but keeps the entries in the list, then hides
                        // the grid. Photos still arriving from loadPhotos are then deleted by the
                        // visibility check there.
                        if (photoAdapter.getItems() != null && photoAdapter.getItems().size() > 0) {
                            for (int i = 0; i < photoAdapter.getItems().size(); i++) {
                                new File(photoAdapter.getItems().get(i).path).delete();
                            }

                            emptyView.setVisibility(View.VISIBLE);
                            photoGrid.setVisibility(View.GONE);
                        }
                    }
                    popupMenu.dismiss();
                    // Rebuilds the menu without the delete item, because every file is gone.
                    buildPopupMenu(bannerMore, false);
                }
            });
            popupMenu.addAction(deletePhoto);
        }

        popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full window opacity whenever the menu closes.
                setWindowAlpha(1f);
            }
        });
    }

    /**
     * Window alpha runs from 0 for transparent to 1 for opaque. The attributes must be set back on
     * the window for the change to take effect.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = alpha;
        activity.getWindow().setAttributes(layoutParams);
    }
}
