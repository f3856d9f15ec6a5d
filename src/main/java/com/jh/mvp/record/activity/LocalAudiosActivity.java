/*
 * Shows the device's audio files, read from the media store, lets the user mark one, and on OK
 * either returns it to the caller or opens the upload editor with it, depending on the mode passed
 * at start. Loading, taps and the OK button share the list, the adapter and mSelectPos, an index
 * into mAudios. In upload mode the activity stays open behind the editor and closes itself when
 * the editor's result comes back, unless the upload was abandoned.
 */
package com.jh.mvp.record.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.collect.BaseCollectActivity;
import com.jh.mvp.R;
import com.jh.mvp.common.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the audio files on the device and hands the chosen one on. Mode 0 opens the upload editor
 * (StoryRecordActivity.startRecordActivityByLocal); mode 1 returns "localUrl" and "seconds" to the
 * caller.
 */
public class LocalAudiosActivity extends BaseCollectActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    public static final int MODE_UPLOAD = 0;

    public static final int MODE_RESULT = 1;

    private static final String KEY_MODE = "mode";

    private static final String KEY_LOCAL_URL = "localUrl";

    /**
     * Request code of StoryRecordActivity.startRecordActivityByLocal.
     */
    private static final int REQ_CODE_UPLOAD = 97;

    /**
     * Result StoryRecordActivity sets when the user abandons the upload.
     */
    private static final int RESULT_UPLOAD_ABANDONED = 101;

    /**
     * Read from the intent; any value other than MODE_RESULT takes the upload path.
     */
    private int mMode;

    private List<LocalAudio> mAudios = new ArrayList<LocalAudio>();

    /**
     * Index into mAudios of the marked file; -1 while nothing is marked.
     */
    private int mSelectPos = -1;

    private AudioAdapter mAdapter;

    /**
     * Starts the list for a result under requestCode; currentLocalUrl may be null, and when it
     * names a listed file that file starts marked.
     */
    public static void startLocalAudiosActivity(Activity activity, int mode, int requestCode, String currentLocalUrl) {
        Intent intent = new Intent(activity, LocalAudiosActivity.class);
        intent.putExtra(KEY_MODE, mode);
        intent.putExtra(KEY_LOCAL_URL, currentLocalUrl);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.localaudioslayout);
        mMode = getIntent().getIntExtra(KEY_MODE, MODE_UPLOAD);
        findViewById(R.id.localaudio_ok).setOnClickListener(this);
        findViewById(R.id.localaudio_cancle).setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.localaudio_listview);
        mAdapter = new AudioAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        loadAudios(getIntent().getStringExtra(KEY_LOCAL_URL));
    }

    /**
     * Reads the device's audio files from the media store, newest first. The file passed in by
     * the caller, if listed, starts selected.
     */
    private void loadAudios(String currentLocalUrl) {
        String[] projection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATE_ADDED};
        Cursor cursor = null;
        try {
            // Runs synchronously in onCreate; a null cursor leaves the list empty.
            cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                    MediaStore.Audio.Media.DATE_ADDED + " desc");
            while (cursor != null && cursor.moveToNext()) {
                LocalAudio audio = new LocalAudio();
                audio.path = cursor.getString(0);
                audio.name = cursor.getString(1);
                audio.duration = cursor.getLong(2);
                // The media store gives this column in seconds; times 1000 gives milliseconds,
                // e.g. 1 500 becomes 1 500 000.
                audio.dateAdded = cursor.getLong(3) * 1000;
                // Rows without a path are dropped before the index check, so mSelectPos counts
                // only the kept rows.
                if (TextUtils.isEmpty(audio.path)) {
                    continue;
                }
                if (audio.path.equals(currentLocalUrl)) {
                    // Set before the add, so it is the new entry's index; if the file is listed
                    // twice, the later row wins.
                    mSelectPos = mAudios.size();
                }
                mAudios.add(audio);
            }
        } catch (Exception e) {
            // A failing query keeps whatever rows were read before the failure.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No header is added to the list, so the position is the index into mAudios.
        mSelectPos = position;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.localaudio_ok) {
            if (mSelectPos < 0 || mSelectPos >= mAudios.size()) {
                Toast.makeText(this, R.string.selectaudio_first, Toast.LENGTH_SHORT).show();
                return;
            }
            LocalAudio audio = mAudios.get(mSelectPos);
            // Milliseconds truncated to whole seconds, e.g. 65 999 ms gives 65.
            long seconds = audio.duration / 1000;
            if (mMode == MODE_RESULT) {
                Intent data = new Intent();
                data.putExtra("localUrl", audio.path);
                data.putExtra("seconds", seconds);
                setResult(RESULT_OK, data);
                finish();
            } else {
                // The activity stays open; onActivityResult decides whether it closes.
                StoryRecordActivity.startRecordActivityByLocal(this, audio.path, seconds);
            }
        } else if (v.getId() == R.id.localaudio_cancle) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An abandoned upload comes back to the list to choose again; a saved one closes it.
        if (requestCode == REQ_CODE_UPLOAD && resultCode != RESULT_UPLOAD_ABANDONED) {
            finish();
        }
    }

    /**
     * One row of the media store query; duration is in milliseconds and dateAdded has already been
     * turned into milliseconds.
     */
    private static class LocalAudio {
        String path;
        String name;
        long duration;
        long dateAdded;
    }

    private class AudioAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAudios.size();
        }

        @Override
        public Object getItem(int position) {
            return mAudios.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, since mAudios only grows during loadAudios.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(LocalAudiosActivity.this).inflate(R.layout.localaudiositemlayout,
                        parent, false);
            }
            LocalAudio audio = mAudios.get(position);
            long seconds = audio.duration / 1000;
            ((TextView) convertView.findViewById(R.id.localaudioitem_name)).setText(audio.name);
            ((TextView) convertView.findViewById(R.id.localaudioitem_length)).setText(String.format(
                    getString(R.string.timer_format), seconds / 3600, seconds / 60 % 60, seconds % 60));
            ((TextView) convertView.findViewById(R.id.localaudioitem_time)).setText(TimeUtils
                    .timeToString(audio.dateAdded));
            // Set on every bind because recycled rows keep the previous row's state; the
            // notifyDataSetChanged after a tap refreshes the marks.
            convertView.findViewById(R.id.localaudioitem_radio).setSelected(position == mSelectPos);
            return convertView;
        }
    }
}
