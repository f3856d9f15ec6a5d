package com.jh.mvp.common.filetransfer;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.jh.common.app.util.Md5Util;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.common.db.StoryDBService;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.common.utils.NetworkHelper;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.my.db.DownloadDBService;
import com.jh.mvp.my.db.MyCollectStorysDBService;
import com.jh.mvp.my.db.MySpeakStorysDBService;
import com.jh.mvp.my.entity.MyDowloadStoryDTO;
import com.jh.mvp.my.entity.MyUploadStoryDTO;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * To use this class, construct a {@link Request} object and then call
 * {@link #enqueue(Request, UrlHelpers.FileServicerType)} to submit it.
 */
public class TransferManager {

    private static TransferManager mTransferManager;
    private static final String TAG = "TransferManager";

    private Context mContext;

    /**
     * Intent action for a click on a download notification.
     */
    public final static String ACTION_NOTIFICATION_CLICKED = "android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED";

    /**
     * Intent action for a paused download.
     */
    public final static String ACTION_DOWNLOAD_PAUSED = "com.jh.bbstory.action.DOWNLOAD_PAUSED";

    /**
     * Receivers get the row id under COLUMN_ID and the action under CMD: 1 pauses and 3 cancels,
     * matching the Control value written to the row.
     */
    public final static String ACTION_CMD_DOWNLOAD = "com.jh.bbstory.action.DOWNLOAD_CMD";

    public final static String ACTION_CMD_UPLOAD = "com.jh.bbstory.action.UPLOAD_CMD";

    public static final String CMD = "command";

    /**
     * This download has started and is running.
     */
    public final static int STATUS_RUNNING = 1 << 1;

    /**
     * This download was successful.
     */
    public final static int STATUS_SUCCESSFUL = 1 << 3;

    /**
     * This download has failed.
     */
    public final static int STATUS_FAILED = 1 << 4;

    public final static String TRANSFER_KEY = "transfer"; // 服务请求的key

    public final static String ACTION_VIEW_DOWNLOADS = "android.intent.action.VIEW_DOWNLOADS";

    public static final String DOWNLOAD_STORY = "download_story";

    public static final String DOWNLOAD_PIC = "download_pic";

    public static final String UPLOAD_STORY = "upload_story";

    public static final String UPLOAD_PIC = "upload_pic";

    public static final String CURRENT_BYTES = "current_bytes";

    public static final String TOTAL_BYTES = "total_bytes";

    /**
     * Column for intent to contain download id, viewed by the user.
     */
    public final static String COLUMN_ID = "IToldId";

    public final static String COLUMN_URI = "uri";

    public final static String COLUMN_LOCAL_URI = "local_uri";

    public final static String COLUMN_STATUS = "status";

    public final static String COLUMN_REASON = "reason";

    public final static String COLUMN_BYTES_DOWNLOADED_SO_FAR = "bytes_so_far";

    public final static String COLUMN_TOTAL_SIZE_BYTES = "total_size";

    public final static String COLUMN_LAST_MODIFIED_TIMESTAMP = "last_modified_timestamp";

    /**
     * Value of {@link #COLUMN_STATUS} when the download is waiting to start.
     */
    public final static int STATUS_PENDING = 1 << 0;

    /**
     * Value of {@link #COLUMN_STATUS} when the download is paused.
     */
    public final static int STATUS_PAUSED = 1 << 2;

    /**
     * Value of {@link #COLUMN_REASON} when the download is waiting to retry or
     * resume.
     */
    public final static int PAUSED_WAITING_TO_RETRY = 1;

    /**
     * Value of {@link #COLUMN_REASON} when the download is waiting for network
     * connectivity to proceed.
     */
    public final static int PAUSED_WAITING_FOR_NETWORK = 2;

    /**
     * Value of {@link #COLUMN_REASON} when the download is waiting for a
     * connection over a wifi network to proceed.
     */
    public final static int PAUSED_QUEUED_FOR_WIFI = 3;

    /**
     * Value of {@link #COLUMN_REASON} when the download is paused for some
     * other reason.
     */
    public final static int PAUSED_UNKNOWN = 4;

    /**
     * Value of {@link #COLUMN_REASON} when a storage issue occurred.
     */
    public final static int ERROR_FILE_ERROR = 1001;

    /**
     * Value of {@link #COLUMN_REASON} when there was an HTTP code which was not
     * handled.
     */
    public final static int ERROR_UNHANDLED_HTTP_CODE = 1002;

    /**
     * Value of {@link #COLUMN_REASON} when an error receiving or processing
     * data occurred at the HTTP level.
     */
    public final static int ERROR_HTTP_DATA_ERROR = 1004;

    /**
     * Value of {@link #COLUMN_REASON} when there were too many redirects.
     */
    public final static int ERROR_TOO_MANY_REDIRECTS = 1005;

    /**
     * Value of {@link #COLUMN_REASON} when there was insufficient storage
     * space.
     */
    public final static int ERROR_INSUFFICIENT_SPACE = 1006;

    /**
     * Value of {@link #COLUMN_REASON} when no external storage device was
     * found.
     */
    public final static int ERROR_DEVICE_NOT_FOUND = 1007;

    /**
     * Value of {@link #COLUMN_REASON} when some possibly transient ERROR
     * occurred but we can't resume the download.
     */
    public final static int ERROR_CANNOT_RESUME = 1008;

    /**
     * Value of {@link #COLUMN_REASON} when the requested destination file
     * already exists.
     */
    public final static int ERROR_FILE_ALREADY_EXISTS = 1009;

    /**
     * Value of {@link #COLUMN_REASON} when the download has failed for an
     * unknown reason.
     */
    public final static int ERROR_UNKNOWN = 1000;

    /**
     * Returned by enqueue when the story is already in the download queue.
     */
    public static final int ALREADY_EXIST = -2;

    /**
     * Returned by enqueue when the story has already been downloaded.
     */
    public static final int DOWLOAD_COMPLETE = -3;

    public static final String EXTRA_DOWNLOAD_STATUS = "extra_download_status";

    public static final String EXTRA_DOWNLOAD_ID = "extra_download_id";

    /**
     * This order defines the column indexes the translator exposes, so reordering it changes every
     * index callers hold.
     */
    private static final String[] COLUMNS = new String[] {
            COLUMN_ID,
            COLUMN_URI,
            COLUMN_TOTAL_SIZE_BYTES,
            COLUMN_LOCAL_URI,
            COLUMN_STATUS,
            COLUMN_REASON,
            COLUMN_BYTES_DOWNLOADED_SO_FAR,
            COLUMN_LAST_MODIFIED_TIMESTAMP
    };

    private static final String[] UNDERLYING_COLUMNS = new String[] {
            "_id", "Uri", "TotalBytes", "Status", "CurrentBytes", "Lastmod", "LocalURI",
    };

    /**
     * These columns are read through getLong; the rest (URI and local URI) are read as strings.
     */
    private static final Set<String> LONG_COLUMNS = new HashSet<String>(Arrays.asList(
            COLUMN_ID, COLUMN_TOTAL_SIZE_BYTES, COLUMN_STATUS, COLUMN_REASON,
            COLUMN_BYTES_DOWNLOADED_SO_FAR, COLUMN_LAST_MODIFIED_TIMESTAMP));

    private DownloadListener listener;

    /**
     * Cursor wrapper that exposes the underlying download table columns under
     * the public COLUMN_* names.
     */
    private static class CursorTranslator extends CursorWrapper {
        public CursorTranslator(Cursor cursor) {
            super(cursor);
        }

        /**
         * Indexes are positions in COLUMNS, not in the wrapped cursor. Any name outside COLUMNS
         * gives -1, including underlying names such as "Uri".
         */
        @Override
        public int getColumnIndex(String columnName) {
            return Arrays.asList(COLUMNS).indexOf(columnName);
        }

        @Override
        public int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException {
            final int index = getColumnIndex(columnName);
            if (index == -1) {
                throw new IllegalArgumentException("No such column: " + columnName);
            }
            return index;
        }

        @Override
        public String getColumnName(int columnIndex) {
            // Out-of-range indexes throw here. This also guards getLong and getString, since both
            // resolve the name first.
            int numColumns = COLUMNS.length;
            if (columnIndex < 0 || columnIndex >= numColumns) {
                throw new IllegalArgumentException("Invalid column index "
                        + columnIndex + ", " + numColumns + " columns exist");
            }
            return COLUMNS[columnIndex];
        }

        @Override
        public String[] getColumnNames() {
            String[] returnColumns = new String[COLUMNS.length];
            System.arraycopy(COLUMNS, 0, returnColumns, 0, COLUMNS.length);
            return returnColumns;
        }

        @Override
        public int getColumnCount() {
            return COLUMNS.length;
        }

        @Override
        public byte[] getBlob(int columnIndex) {
            throw new UnsupportedOperationException();
        }

        @Override
        public double getDouble(int columnIndex) {
            return getLong(columnIndex);
        }

        private boolean isLongColumn(String column) {
            return LONG_COLUMNS.contains(column);
        }

        @Override
        public float getFloat(int columnIndex) {
            return (float) getDouble(columnIndex);
        }

        @Override
        public int getInt(int columnIndex) {
            // All numeric getters funnel through getLong. The cast truncates, so a byte count
            // above Integer.MAX_VALUE wraps in getInt.
            return (int) getLong(columnIndex);
        }

        @Override
        public long getLong(int columnIndex) {
            // Values are looked up by public name, so every typed getter goes through the
            // translation below rather than reading the wrapped cursor's column at that index.
            return translateLong(getColumnName(columnIndex));
        }

        @Override
        public short getShort(int columnIndex) {
            return (short) getLong(columnIndex);
        }

        @Override
        public String getString(int columnIndex) {
            return translateString(getColumnName(columnIndex));
        }

        private String translateString(String column) {
            if (isLongColumn(column)) {
                // mimic behavior of underlying database type conversions
                return Long.toString(translateLong(column));
            } else if (column.equals(COLUMN_URI)) {
                return getUnderlyingString("Uri");
            } else {
                assert column.equals(COLUMN_LOCAL_URI);
                return getLocalUri();
            }
        }

        /**
         * Returns the stored local path as a file URI, or null if none is set.
         */
        private String getLocalUri() {
            String localPath = getUnderlyingString("LocalURI");
            if (localPath == null) {
                return null;
            }
            return Uri.fromFile(new File(localPath)).toString();
        }

        /**
         * Long and string access call each other. A column outside LONG_COLUMNS is read as a
         * string and parsed, and a long column read as a string is formatted, so each column has
         * one real source. Status and reason both come from the underlying "Status" column.
         */
        private long translateLong(String column) {
            if (!isLongColumn(column)) {
                // mimic behavior of underlying database type conversions
                return Long.valueOf(translateString(column));
            } else if (column.equals(COLUMN_ID)) {
                return getUnderlyingLong("_id");
            } else if (column.equals(COLUMN_TOTAL_SIZE_BYTES)) {
                return getUnderlyingLong("TotalBytes");
            } else if (column.equals(COLUMN_STATUS)) {
                return translateStatus((int) getUnderlyingLong("Status"));
            } else if (column.equals(COLUMN_REASON)) {
                return getReason((int) getUnderlyingLong("Status"));
            } else if (column.equals(COLUMN_BYTES_DOWNLOADED_SO_FAR)) {
                return getUnderlyingLong("CurrentBytes");
            } else {
                assert column.equals(COLUMN_LAST_MODIFIED_TIMESTAMP);
                return getUnderlyingLong("Lastmod");
            }
        }

        /**
         * Reads the raw status again rather than COLUMN_STATUS, because the paused and error
         * mappings need the exact raw code. Pending, running and successful rows give 0.
         */
        private long getReason(int status) {
            switch (translateStatus(status)) {
                case STATUS_FAILED:
                    return getErrorCode(status);

                case STATUS_PAUSED:
                    return getPausedReason(status);

                default:
                    return 0; // arbitrary value when status is not an ERROR
            }
        }

        /**
         * Only 194–196 have a specific reason. 193, which translateStatus also treats as paused,
         * gives PAUSED_UNKNOWN.
         */
        private long getPausedReason(int status) {
            switch (status) {
                case 194:
                    return PAUSED_WAITING_TO_RETRY;

                case 195:
                    return PAUSED_WAITING_FOR_NETWORK;

                case 196:
                    return PAUSED_QUEUED_FOR_WIFI;

                default:
                    return PAUSED_UNKNOWN;
            }
        }

        /**
         * Codes 400–487 and 500–599 are passed through unchanged as HTTP status values. Codes
         * 488–499 map to the ERROR_* constants, which start at 1000 so they never collide with a
         * passed-through HTTP code. The range test must stay ahead of the switch, or 4xx codes
         * would fall to ERROR_UNKNOWN. Example: 404 gives 404, 492 gives 1001, and 496 or 300 give
         * 1000.
         */
        private long getErrorCode(int status) {
            if ((400 <= status && status < 488)
                    || (500 <= status && status < 600)) {
                // HTTP status code
                return status;
            }

            switch (status) {
                case 492:
                    return ERROR_FILE_ERROR;

                case 493:
                case 494:
                    return ERROR_UNHANDLED_HTTP_CODE;

                case 495:
                    return ERROR_HTTP_DATA_ERROR;

                case 497:
                    return ERROR_TOO_MANY_REDIRECTS;

                case 498:
                    return ERROR_INSUFFICIENT_SPACE;

                case 499:
                    return ERROR_DEVICE_NOT_FOUND;

                case 489:
                    return ERROR_CANNOT_RESUME;

                case 488:
                    return ERROR_FILE_ALREADY_EXISTS;

                default:
                    return ERROR_UNKNOWN;
            }
        }

        private long getUnderlyingLong(String column) {
            return super.getLong(super.getColumnIndex(column));
        }

        private String getUnderlyingString(String column) {
            return super.getString(super.getColumnIndex(column));
        }

        /**
         * Raw codes map as 190 pending, 192 running, 200 successful and 193–196 paused. Every
         * other code, such as 191 or 201, is reported as STATUS_FAILED. The assert only checks
         * this when assertions are enabled.
         */
        private int translateStatus(int status) {
            switch (status) {
                case 190:
                    return STATUS_PENDING;

                case 192:
                    return STATUS_RUNNING;

                case 200:
                    return STATUS_SUCCESSFUL;

                case 193:
                case 194:
                case 195:
                case 196:
                    return STATUS_PAUSED;

                default:
                    assert Downloads.isStatusError(status);
                    return STATUS_FAILED;
            }
        }
    }

    /**
     * Describes a story to be uploaded for a user.
     */
    public static class UploadRequest {

        private String mUserID;
        private StoryExpandDTO mStory;

        public UploadRequest(StoryExpandDTO story, String userID) {
            mStory = story;
            mUserID = userID;
        }

        ContentValues toUploadValues() {
            ContentValues values = new ContentValues();
            assert mStory != null;
            values.put("StoryId", mStory.getId());
            values.put("UserID", mUserID);
            // Control 2 is the same run value written by resumeDownload and resumeUpload.
            values.put("Control", 2);
            return values;
        }
    }

    /**
     * This class asks user to specify the request for download
     */
    public static class Request {

        public static final int NETWORK_MOBILE = 1 << 0;

        public static final int NETWORK_WIFI = 1 << 1;

        private Uri mUri;

        private List<Pair<String, String>> mRequestHeaders = new ArrayList<Pair<String, String>>();

        private StoryExpandDTO mStory;

        /**
         * @throws NullPointerException when story or its media URL is null
         * @throws IllegalArgumentException when the media URI is not HTTP
         * @param story the story whose media is downloaded.
         */
        public Request(StoryExpandDTO story) {
            // Only the story and its media URL are checked here. The URL is resolved with the mvp
            // server type, whatever type is later passed to enqueue.
            if (story == null || story.getMediaUrl() == null) {
                throw new NullPointerException();
            }
            Uri uri = Uri.parse(UrlHelpers.getOriginalFileUrl(story.getMediaUrl(),UrlHelpers.FileServicerType.mvp));
            String scheme = uri.getScheme();
            // The scheme check is an exact, case-sensitive match on "http", so https URLs are
            // rejected.
            if (scheme == null || !scheme.equals("http")) {
                throw new IllegalArgumentException("Can only download HTTP URIs: " + uri);
            }
            mUri = uri;
            mStory = story;
        }

        /**
         * Add an HTTP header to be included with the download request. The
         * header will be added to the end of the list.
         *
         * @param header HTTP header name (e.g., "User-Agent")
         * @param value Header value (e.g., "Mozilla/5.0 (Linux; U; Android
         *            1.0;)")
         * @return This object
         */
        public Request addRequestHeader(String header, String value) {
            if (header == null) {
                throw new NullPointerException("header cannot be null");
            }
            // A ':' in the name is rejected because headers are stored as "name: value" strings,
            // and a second colon would make that string ambiguous. A null value is stored as an
            // empty string.
            if (header.contains(":")) {
                throw new IllegalArgumentException("header may not contain ':'");
            }
            if (value == null) {
                value = "";
            }
            mRequestHeaders.add(Pair.create(header, value));
            return this;
        }

        ContentValues toDownloadValues() {
            ContentValues values = new ContentValues();
            assert mUri != null;
            values.put("Uri", mUri.toString());
            values.put("StoryId", mStory.getId());
            return values;
        }

        /**
         * Headers are numbered in insertion order. Example: ("User-Agent", "x") added first gives
         * http_header_0 = "User-Agent: x".
         */
        private void encodeHttpHeaders(ContentValues values) {
            int index = 0;
            for (Pair<String, String> header : mRequestHeaders) {
                String headerString = header.first + ": " + header.second;
                values.put("http_header_" + index, headerString);
                index++;
            }
        }

    }

    /**
     * This class may be used to filter download manager queries.
     */
    public static class Query {
        /**
         * Constant for use with {@link #orderBy}
         */

        public static final int ORDER_ASCENDING = 1;

        /**
         * Constant for use with {@link #orderBy}
         */
        public static final int ORDER_DESCENDING = 2;

        private String[] mIds = null;
        /**
         * Null means no status filter. Flags combine the STATUS_* values, which are distinct bits
         * (1, 2, 4, 8, 16); for example, STATUS_PAUSED | STATUS_FAILED = 20.
         */
        private Integer mStatusFlags = null;
        /**
         * Defaults to newest first by last-modified time.
         */
        private String mOrderByColumn = "Lastmod";
        private int mOrderDirection = ORDER_DESCENDING;

        /**
         * Include only the downloads with the given IDs.
         *
         * @return this object
         */
        public Query setFilterById(String... ids) {
            mIds = ids;
            return this;
        }

        /**
         * Include only downloads with status matching any the given status
         * flags.
         *
         * @param flags any combination of the STATUS_* bit flags
         * @return this object
         */
        public Query setFilterByStatus(int flags) {
            mStatusFlags = flags;
            return this;
        }

        /**
         * Change the sort order of the returned Cursor.
         *
         * @param column one of the COLUMN_* constants; currently, only
         *            {@link TransferManager#COLUMN_LAST_MODIFIED_TIMESTAMP} and
         *            {@link TransferManager#COLUMN_TOTAL_SIZE_BYTES} are
         *            supported.
         * @param direction either {@link #ORDER_ASCENDING} or
         *            {@link #ORDER_DESCENDING}
         * @return this object
         */
        public Query orderBy(String column, int direction) {
            if (direction != ORDER_ASCENDING && direction != ORDER_DESCENDING) {
                throw new IllegalArgumentException("Invalid direction: " + direction);
            }
            // Public column names map to underlying ones. Only these two are accepted, and a null
            // column throws NullPointerException.
            if (column.equals(COLUMN_LAST_MODIFIED_TIMESTAMP)) {
                mOrderByColumn = "Lastmod";
            } else if (column.equals(COLUMN_TOTAL_SIZE_BYTES)) {
                mOrderByColumn = "TotalBytes";
            } else {
                throw new IllegalArgumentException("Cannot order by " + column);
            }
            mOrderDirection = direction;
            return this;
        }
    }

    /**
     * Created lazily and not synchronized. The Context from the first call is kept, and contexts
     * passed in later calls are ignored.
     */
    public static TransferManager getInstance(Context c) {
        if (null == mTransferManager) {
            mTransferManager = new TransferManager(c);
        }

        return mTransferManager;
    }

    private TransferManager(Context c) {
        this.mContext = c;
    }

    private Intent getTransferIntent(String transfer) {
        Intent it = new Intent(mContext, TransferService.class);
        // A null or empty transfer starts the service with no TRANSFER_KEY extra.
        if (!TextUtils.isEmpty(transfer)) {
            it.putExtra(TRANSFER_KEY, transfer);
        }
        return it;
    }

    public void startTransferService(String transfer) {
        mContext.startService(getTransferIntent(transfer));
    }

    /**
     * The pending queue is checked first, then the finished table. A found row with an empty id
     * counts as not downloaded.
     */
    public boolean isDownload(String storyId) {
        DownloadDBService downloadservice = new DownloadDBService(mContext);
        MyDowloadStoryDTO downloadDto = downloadservice.queryUnDownloadStory(
                BBStoryApplication.getInst().getUserId_2(), storyId);
        if (null == downloadDto || TextUtils.isEmpty(downloadDto.getId())) {
            downloadDto = downloadservice.queryDownloadedStory(BBStoryApplication.getInst()
                    .getUserId_2(), storyId);
            if (null == downloadDto || TextUtils.isEmpty(downloadDto.getId())) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * The file name is the MD5 of the full download URL (server prefix plus media URL), with no
     * extension. The same media from the same server therefore always maps to the same file under
     * "<external storage>/com.jh.mvp/record/". Any type other than pub uses the MVP prefix, and a
     * null servicerType throws NullPointerException.
     */
    public static String getDownloadPath(String mediaUrl, UrlHelpers.FileServicerType servicerType) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(Environment.getExternalStorageDirectory().getPath());
        buffer.append("/com.jh.mvp/record");
        buffer.append(File.separator);
        if(servicerType.equals(UrlHelpers.FileServicerType.pub)){
            buffer.append(Md5Util.getMD5Str(Constants.PUBLIC_DOWNLOAD_SERVER_PREFIX + mediaUrl));
        }else{
            buffer.append(Md5Util.getMD5Str(Constants.MVP_DOWNLOAD_SERVER_PREFIX + mediaUrl));
        }
        return buffer.toString();
    }

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Enqueue a new download and start it.
     *
     * @param request the parameters specifying this download
     * @return the ID of the inserted download row, {@link #ALREADY_EXIST} if
     *         the story is already queued, {@link #DOWLOAD_COMPLETE} if it has
     *         already been downloaded, or -1 if inserting failed.
     */
    public long enqueue(Request request, UrlHelpers.FileServicerType servicerType) {
        DownloadDBService downloadservice = new DownloadDBService(mContext);
        String httpUrl = "";

        // Built with the same prefix choice as getDownloadPath, so the stored URI and the local
        // file name derive from the same string. This URL, not the Request's parsed URI, is what
        // gets downloaded.
        if(servicerType.equals(UrlHelpers.FileServicerType.pub)){
            httpUrl = Constants.PUBLIC_DOWNLOAD_SERVER_PREFIX
                    + request.mStory.getMediaUrl();
        }else{
            httpUrl = Constants.MVP_DOWNLOAD_SERVER_PREFIX
                    + request.mStory.getMediaUrl();
        }

        String userID = BBStoryApplication.getInst().getUserId_2();
        String storyID = request.mStory.getId();
        // The finished-downloads table is checked before the queue, so a story present in both
        // returns DOWLOAD_COMPLETE. A row whose id is empty counts as absent.
        MyDowloadStoryDTO downloadDto = downloadservice.queryDownloadedStory(userID, storyID);
        long id = 0;
        if (null != downloadDto && !TextUtils.isEmpty(downloadDto.getId())) {
            id = TransferManager.DOWLOAD_COMPLETE;
        } else {
            downloadDto = downloadservice.queryUnDownloadStory(userID, storyID);
            if (null != downloadDto && !TextUtils.isEmpty(downloadDto.getId())) {
                id = TransferManager.ALREADY_EXIST;
                // 192 is the running code, and a running entry is left alone. Any other queued
                // state restarts the task without the listener. Both cases return ALREADY_EXIST.
                if (downloadDto.getDownloadStatus() == 192) {
                    id = TransferManager.ALREADY_EXIST;
                } else {
                    String filePath = TransferManager.getDownloadPath(request.mStory.getMediaUrl(),servicerType);
                    DownloadService.getInstance().executeAdvanceDownloadTask(
                            httpUrl, filePath, request.mStory.getId(), null);
                }
            } else {
                downloadDto = new MyDowloadStoryDTO();
                downloadDto.setCategoryId(request.mStory.getCategoryId());
                downloadDto.setCategoryName(request.mStory.getCategoryName());
                downloadDto.setCategoryPath(request.mStory.getCategoryPath());
                downloadDto.setCollectCount(request.mStory.getCollectCount());
                downloadDto.setCommentCount(request.mStory.getCommentCount());
                downloadDto.setCoverUrl(request.mStory.getCoverUrl());
                downloadDto.setCreatorId(request.mStory.getCreatorId());
                downloadDto.setCreatorNickName(request.mStory.getCreatorNickName());
                // The stored copy counts this download in advance.
                downloadDto.setDownloadCount(request.mStory.getDownloadCount() + 1);
                downloadDto.setGiftCount(request.mStory.getGiftCount());
                downloadDto.setGold(request.mStory.getGold());
                downloadDto.setHtml(request.mStory.getHtml());
                downloadDto.setHasCollected(request.mStory.isHasCollected());
                downloadDto.setHasPraised(request.mStory.isHasPraised());
                downloadDto.setId(request.mStory.getId());
                downloadDto.setMediaFileName(request.mStory.getMediaFileName());
                downloadDto.setMediaType(request.mStory.getMediaType());
                downloadDto.setMediaUrl(request.mStory.getMediaUrl());
                downloadDto.setName(request.mStory.getName());
                downloadDto.setPictureUrlList(request.mStory.getPictureUrlList());
                downloadDto.setPlayCount(request.mStory.getPlayCount());
                downloadDto.setPlayingCount(request.mStory.getPlayingCount());
                downloadDto.setPraiseCount(request.mStory.getPraiseCount());
                downloadDto.setPublishTime(request.mStory.getPublishTime());
                downloadDto.setReportCount(request.mStory.getReportCount());
                downloadDto.setScriptUrl(request.mStory.getScriptUrl());
                downloadDto.setSeconds(request.mStory.getSeconds());
                downloadDto.setSeriesId(request.mStory.getSeriesId());
                downloadDto.setSeriesName(request.mStory.getSeriesName());
                downloadDto.setShareCount(request.mStory.getShareCount());
                downloadDto.setStatus(request.mStory.getStatus());
                downloadDto.setText(request.mStory.getText());
                downloadDto.setDownloadUri(httpUrl);
                downloadDto.setDownalodID(request.mStory.getId());
                String filePath = TransferManager.getDownloadPath(request.mStory.getMediaUrl(), servicerType);
                LogUtils.getInst().logI("filePath", filePath);
                downloadDto.setDownloadLocalURI(filePath);
                downloadDto.setId(request.mStory.getId());
                // The row is stored as running (192) before the task starts, so a second enqueue
                // for the same story returns ALREADY_EXIST without starting another task.
                downloadDto.setDownloadStatus(192);
                id = downloadservice.insertUnDownloadStory(BBStoryApplication.getInst().getUserId_2(),
                        downloadDto);

                // -1 means the insert failed. No task starts, and -1 is returned to the caller.
                if (-1 != id) {
                    DownloadService.getInstance().executeAdvanceDownloadTask(
                            httpUrl, filePath, request.mStory.getId(), listener);
                }
            }
        }
        return id;
    }

    /**
     * "-2" means a pending upload for this user and story exists and a resume was attempted,
     * whether or not resumeUpload succeeded. "-1" means none was found, and nothing is queued.
     */
    public String enqueueUpload(UploadRequest request) {
        MySpeakStorysDBService mySpeakStoryDb = new MySpeakStorysDBService(mContext);
        MyUploadStoryDTO uploadStoryDTO = mySpeakStoryDb.queryUnUploadSpeakStory(request.mUserID,
                request.mStory.getId());
        String toldID = "";
        if (null != uploadStoryDTO) {
            toldID = uploadStoryDTO.getToldID();
            this.resumeUpload(toldID);
            return "-2";
        } else {
            return "-1";
        }
    }

    /**
     * Pause the download. One or more downloads will be paused.
     *
     * @param ids the IDs of the downloads to pause
     *
     */
    public void pauseDownload(String... ids) {
        ContentValues values = new ContentValues();
        values.put("Control", 1);
        DownloadDBService dbService = new DownloadDBService(mContext);
        // The table is updated before any broadcast is sent. With no ids, no broadcast is sent.
        dbService.updateUnDownLoadedStory(values, ids);

        for (String id : ids) {
            Intent intent = new Intent(ACTION_CMD_DOWNLOAD);
            intent.putExtra(TransferManager.COLUMN_ID, id);
            intent.putExtra(CMD, 1);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * Cancel a download and clear the story's local media name.
     *
     * @param id the ID of the download to cancel
     *
     */
    public void cancelDownload(long id, String storyID) {
        ContentValues values = new ContentValues();
        values.put("Control", 3);
        DownloadDBService dbService = new DownloadDBService(mContext);
        dbService.updateUnDownLoadedStory(values, "_id = ?", new String[] {
            String.valueOf(id)
        });
        StoryDBService storyDBService = new StoryDBService(mContext);
        storyDBService.updateStoryMediaName(storyID, "");
        Intent intent = new Intent(ACTION_CMD_DOWNLOAD);
        // Unlike pauseDownload, the id is put as a long extra, so receivers must read it with
        // getLongExtra for cancel commands.
        intent.putExtra(TransferManager.COLUMN_ID, id);
        intent.putExtra(CMD, 3);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Resume the download. One or more downloads will be resumed.
     *
     * @param ids the IDs of the downloads to resume
     *
     */
    public void resumeDownload(String... ids) {
        // Without network this returns silently and leaves rows untouched. The settings check
        // shows a Toast, so callers need a thread with a Looper.
        if (!NetworkUtils.isNetworkAvaliable(mContext)) {
            return;
        }
        if (!NetworkHelper.getInst().isStoryCanDownload()) {
            Toast.makeText(mContext, R.string.download_setting_toast, Toast.LENGTH_LONG).show();
            return;
        }

        // 190 is the pending code in CursorTranslator, so resumed rows read as STATUS_PENDING.
        // Control 2 is the same run value UploadRequest writes.
        ContentValues values = new ContentValues();
        values.put("Status", 190);
        values.put("Control", 2);
        DownloadDBService dbService = new DownloadDBService(mContext);
        dbService.updateUnDownLoadedStory(values, ids);

        startTransferService(DOWNLOAD_STORY);
    }

    /**
     * Pause the upload. One or more uploads will be paused.
     *
     * @param ids the IDs of the uploads to pause
     *
     */
    public void pauseUpload(String... ids) {
        // Upload rows use their own status numbers: 1 after resume, 2 when paused, 13 when
        // cancelled.
        ContentValues values = new ContentValues();
        values.put("Control", 1);
        values.put("Status", 2);
        MySpeakStorysDBService mySpeakStoryDb =  new MySpeakStorysDBService(mContext);
        mySpeakStoryDb.updateUnUploadSpeakStory(values, ids);

        for (String id : ids) {
            Intent intent = new Intent(ACTION_CMD_UPLOAD);
            intent.putExtra(TransferManager.COLUMN_ID, id);
            intent.putExtra(CMD, 1);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * Builds a where clause over COLUMN_ID from the ids. Example: {"a","b"} gives " where (IToldId
     * =  'a'OR IToldId =  'b')". An empty array gives " where ()", and a null element becomes the
     * text 'null'.
     */
    private String getWhereValues(String[] ids) {
        StringBuilder whereValues = new StringBuilder();

        whereValues.append(" where ").append("(");
        final int length = ids.length;
        for (int i = 0; i < length; i++) {
            if (i > 0) {
                whereValues.append("OR ");
            }
            whereValues.append(COLUMN_ID);
            // quotes are doubled so an ID cannot end the SQL string literal
            whereValues.append(" =  ").append("'").append(String.valueOf(ids[i]).replace("'", "''")).append("'");
        }
        whereValues.append(")");
        return whereValues.toString();
    }

    /**
     * Cancel the upload. One or more uploads will be cancelled.
     *
     * @param ids the IDs of the uploads to cancel
     *
     */
    public void cancelUpload(String... ids) {

        MySpeakStorysDBService mySpeakStoryDb =  new MySpeakStorysDBService(mContext);
        new MyCollectStorysDBService(mContext);
        List<MyUploadStoryDTO> storys = mySpeakStoryDb.queryUnUploadSpeakStorys(BBStoryApplication
                .getInst().getUserId_2(), getWhereValues(ids));
        if (null != storys && storys.size() > 0) {
            for (MyUploadStoryDTO story : storys) {
                story.getId();
                story.getCreatorId();
            }
        }
        
        // Rows are marked cancelled (Control 3, Status 13) before the CMD 3 broadcasts are sent.
        ContentValues values = new ContentValues();
        values.put("Control", 3);
        values.put("Status", 13);
        mySpeakStoryDb.updateUnUploadSpeakStory(values, ids);

        for (String id : ids) {
            Intent intent = new Intent(ACTION_CMD_UPLOAD);
            intent.putExtra(TransferManager.COLUMN_ID, id);
            intent.putExtra(CMD, 3);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * Resume the upload. One or more uploads will be resumed.
     *
     * @param ids the IDs of the uploads
     *
     * @return true when resume upload success.
     */
    public boolean resumeUpload(String... ids) {
        // Returns false without touching rows when there is no network or upload is disabled in
        // settings; the latter case also shows a Toast.
        if (!NetworkUtils.isNetworkAvaliable(mContext)) {
            return false;
        }
        if (!NetworkHelper.getInst().isStoryCanUpload()) {
            Toast.makeText(mContext, R.string.upload_setting_story_toast, Toast.LENGTH_LONG).show();
            return false;
        }

        ContentValues values = new ContentValues();
        values.put("Status", 1);
        values.put("Control", 2);
        MySpeakStorysDBService mySpeakStoryDb =  new MySpeakStorysDBService(mContext);
        mySpeakStoryDb.updateUnUploadSpeakStory(values, ids);
        startTransferService(UPLOAD_STORY);
        return true;
    }
}
