/*
 * A four-column grid of photo thumbnails whose last cell, in select mode and below the limit,
 * opens the system picker. init must run first because it supplies the activity and the list used
 * by every other method. The host activity must pass its results to onActivityResult. That method
 * turns the returned Uri into a file path, appends it, and rebuilds the grid.
 */
package com.belrero.lib.widget.photopicker.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.belrero.lib.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 已选图片的缩略图网格，选图模式下末尾有一个“添加”格，点击打开相册。
 */
public class MultiPickResultView extends GridLayout {
    /**
     * The only action value that shows the add cell.
     */
    public static final int ACTION_SELECT = 1;
    /**
     * Sent by pickPhoto and checked in onActivityResult, so results from other requests are
     * ignored.
     */
    public static final int REQUEST_CODE = 233;
    private static final int COLUMNS = 4;

    private Activity activity;
    private int action;
    private int max;
    private ArrayList<String> photos;

    public MultiPickResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(COLUMNS);
    }

    /**
     * action为1时可选图，photos为null表示还没有图片，max为最多张数。
     */
    public void init(Activity activity, int action, ArrayList<String> photos, int max) {
        this.activity = activity;
        this.action = action;
        this.max = max;
        // A non-null list is kept as given, not copied, so later picks are also added to the
        // caller's list.
        this.photos = photos == null ? new ArrayList<String>() : photos;
        refresh();
    }

    /**
     * Returns the live list that this view appends to.
     */
    public ArrayList<String> getPhotos() {
        return photos;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Wrong request code, a cancelled pick or a missing Uri all leave the grid unchanged.
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        try {
            // Each result adds one photo.
            photos.add(toFilePath(uri));
        } catch (IOException e) {
            e.printStackTrace();
            // On a failed read nothing is added and the grid is not rebuilt.
            Toast.makeText(activity, "图片读取失败", Toast.LENGTH_SHORT).show();
            return;
        }
        refresh();
    }

    /**
     * file:的Uri直接取路径，content:的Uri把内容复制到缓存目录的文件里。
     */
    private String toFilePath(Uri uri) throws IOException {
        // Any scheme other than content, such as file, is taken as a direct path.
        if (!"content".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The extension comes from the resolver's MIME type; if none is found it falls back to
        // jpg.
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(
                activity.getContentResolver().getType(uri));
        if (TextUtils.isEmpty(ext)) {
            ext = "jpg";
        }
        // createTempFile gives each pick a unique name in the app cache directory.
        File file = File.createTempFile("pick_", "." + ext, activity.getCacheDir());
        InputStream in = activity.getContentResolver().openInputStream(uri);
        // The empty temp file is deleted before failing, so it is not left behind.
        if (in == null) {
            file.delete();
            throw new IOException("cannot open " + uri);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            // Both streams are closed even if the copy throws.
            in.close();
            out.close();
        }
        return file.getAbsolutePath();
    }

    private void pickPhoto() {
        // Asks for any openable image through GET_CONTENT, whose result usually arrives as a
        // content Uri.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private void refresh() {
        // The whole grid is rebuilt from the list on each change.
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < photos.size(); i++) {
            View cell = inflater.inflate(R.layout.libw_item_pick_photo, this, false);
            ImageView ivPhoto = (ImageView) cell.findViewById(R.id.libw_iv_pick_photo);
            // centerCrop fills each cell, trimming whichever side is longer.
            Glide.with(activity).load(photos.get(i)).centerCrop().into(ivPhoto);
            addView(cell);
        }
        // With max 9, the add cell shows up to 8 photos and disappears at 9. Other actions never
        // show it.
        if (action == ACTION_SELECT && photos.size() < max) {
            View add = inflater.inflate(R.layout.libw_item_pick_add, this, false);
            add.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickPhoto();
                }
            });
            addView(add);
        }
    }
}
