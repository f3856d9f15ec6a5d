// Stand-in for the story app's server, which can't be had: the MVP story service
// (/Jinher.AMP.MVP.SV.<Area>SV.svc/<Method>: categories, stories, users, play lists, comments,
// gifts), its file server (FileManage/UploadFile, GetFile, GetImageThumbnail), the short-URL
// service with the story pages its links open, the app's newest version for the update check and
// the ad service (which serves no ads). It runs on the JDK's com.sun.net.httpserver
// with Gson, bound to 127.0.0.1 at the port that src/main/res/xml/ipfile.xml gives for MVPAddress,
// and keeps its data in memory, seeded from seed.json beside this file (both paths relative to the
// project root, where mvn runs). What a user collected, praised, downloaded, listened to or put in
// play lists is kept per user: the one a request names (a UserId field, else its UserId header),
// or the last one named.
package com.jh.mvp.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StoryServer {

	static final String SEED_FILE = "stubs/server/com/jh/mvp/server/seed.json";
	static final String ADDRESS_FILE = "src/main/res/xml/ipfile.xml";
	static final String ZERO_ID = "00000000-0000-0000-0000-000000000000";
	private static final String FILE_PATH = "/Jinher.JAP.BaseApp.FileServer.UI/FileManage/";
	private static final String API_PATH = "/Jinher.AMP.MVP.SV.";
	private static final String AD_PATH = "/Jinher.AMP.ADM.SV.AdComponentSV.svc/GetBiddingAD";
	private static final String SHORT_URL_PATH = "/ShortUrlManageSV.svc/GenShortUrl";
	private static final String SHARED_PATH = "/Story/GetShared";
	private static final String VERSION_PATH = "/AppVersion/GetNewestVersion";
	/** The running server's HttpServer, shared with copies of this class in other class loaders. */
	private static final String RUNNING_KEY = StoryServer.class.getName() + ".running";
	private static final long DAY = 24L * 3600 * 1000;

	private static StoryServer sRunning;

	private final Gson mGson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private final HttpServer mHttp;
	private final String mBaseUrl;
	private final FileStore mFiles = new FileStore();
	private final Map<String, JsonObject> mUsers = new LinkedHashMap<String, JsonObject>();
	private final Map<String, JsonObject> mCategories = new LinkedHashMap<String, JsonObject>();
	private final Map<String, JsonObject> mStories = new LinkedHashMap<String, JsonObject>();
	/** Keyword to number of searches; the seed's keywords start at one each. */
	private final Map<String, Integer> mKeywords = new LinkedHashMap<String, Integer>();
	/** Each user's lists, by user id. */
	private final Map<String, Lists> mLists = new HashMap<String, Lists>();
	/** The lists of the user the request names (noteUser). */
	private Lists mMine = new Lists();
	private final Map<String, JsonObject> mGifts = new LinkedHashMap<String, JsonObject>();
	/** Gifts sent, newest first: GiftLogDTO's fields plus FromUserId and ToUserId. */
	private final LinkedList<JsonObject> mGiftLog = new LinkedList<JsonObject>();
	/** Comments, oldest first, each with its Replies. */
	private final Map<String, JsonObject> mComments = new LinkedHashMap<String, JsonObject>();
	private final Map<String, String> mShortUrls = new HashMap<String, String>();
	/** The newest version name of the app, from the seed. */
	private String mNewestVersion;
	private String mUserId;

	/** One user's custom play lists (Id, Name and Entries [{StoryId, Order}]) and story ids, newest first. */
	private static class Lists {
		final Map<String, JsonObject> mPlayLists = new LinkedHashMap<String, JsonObject>();
		final LinkedList<String> mCollected = new LinkedList<String>();
		final LinkedList<String> mPraised = new LinkedList<String>();
		final LinkedList<String> mReported = new LinkedList<String>();
		final LinkedList<String> mDownloaded = new LinkedList<String>();
		final LinkedList<String> mRecent = new LinkedList<String>();
	}

	/** Starts the server, or returns the one already running. */
	public static synchronized StoryServer start() throws IOException {
		// A copy of this class in another class loader (another Robolectric sandbox) may hold the
		// port; it gives way to a fresh server, and this one is stale once another took over.
		Object other = System.getProperties().get(RUNNING_KEY);
		if (sRunning != null && other == sRunning.mHttp) {
			return sRunning;
		}
		if (other instanceof HttpServer) {
			((HttpServer) other).stop(0);
		}
		sRunning = new StoryServer();
		System.getProperties().put(RUNNING_KEY, sRunning.mHttp);
		return sRunning;
	}

	/** Stops the server; the next start() begins again from the seed. */
	public static synchronized void stop() {
		if (sRunning != null) {
			sRunning.mHttp.stop(0);
			System.getProperties().remove(RUNNING_KEY, sRunning.mHttp);
			sRunning = null;
		}
	}

	/** Runs the server until the process is killed. */
	public static void main(String[] args) throws IOException {
		StoryServer server = start();
		System.out.println("Story server stand-in listening at " + server.mBaseUrl);
	}

	private StoryServer() throws IOException {
		String addresses = new String(Files.readAllBytes(Paths.get(ADDRESS_FILE)), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("key=\"MVPAddress\"\\s+value=\"(http://[^:\"]+:(\\d+))\"").matcher(addresses);
		if (!m.find()) {
			throw new IOException("no MVPAddress with a port in " + ADDRESS_FILE);
		}
		mBaseUrl = m.group(1);
		seed(JsonParser.parseString(new String(Files.readAllBytes(Paths.get(SEED_FILE)), StandardCharsets.UTF_8))
				.getAsJsonObject());
		mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(m.group(2))), 0);
		mHttp.createContext("/", this::handle);
		mHttp.start();
	}

	private void seed(JsonObject seed) {
		long now = System.currentTimeMillis();
		for (JsonElement e : seed.getAsJsonArray("Users")) {
			JsonObject user = e.getAsJsonObject();
			String id = str(user, "Id");
			user.addProperty("HeadPicUrl", "seed/" + id + ".png");
			mFiles.put("seed/" + id + ".png", FileStore.png(str(user.remove("Color"))));
			mUsers.put(id, user);
		}
		String teller = mUsers.keySet().iterator().next();
		for (JsonElement e : seed.getAsJsonArray("Categories")) {
			JsonObject category = e.getAsJsonObject();
			String id = str(category, "Id");
			category.addProperty("CoverUrl", "seed/" + id + ".png");
			mFiles.put("seed/" + id + ".png", FileStore.png(str(category.remove("Color"))));
			mCategories.put(id, category);
		}
		int n = 0;
		for (JsonElement e : seed.getAsJsonArray("Stories")) {
			JsonObject story = e.getAsJsonObject();
			String id = str(story, "Id");
			String base = "seed/" + id;
			mFiles.put(base + ".png", FileStore.png(str(story.remove("Color"))));
			mFiles.put(base + ".wav", FileStore.wav(story.get("Seconds").getAsInt(), 330 + 40 * n++));
			mFiles.put(base + ".txt", str(story, "Text").getBytes(StandardCharsets.UTF_8));
			story.addProperty("Html", str(story, "Text"));
			story.addProperty("CreatorId", teller);
			story.addProperty("CoverUrl", base + ".png");
			story.addProperty("MediaUrl", base + ".wav");
			story.addProperty("MediaFileName", id + ".wav");
			story.addProperty("ScriptUrl", base + ".txt");
			story.addProperty("Status", 1);
			story.addProperty("Published", now - story.remove("Days").getAsLong() * DAY);
			mStories.put(id, story);
		}
		for (JsonElement e : seed.getAsJsonArray("Gifts")) {
			JsonObject gift = e.getAsJsonObject();
			gift.addProperty("Picture", "seed/" + str(gift, "GiftId") + ".png");
			mFiles.put(str(gift, "Picture"), FileStore.png(str(gift.remove("Color"))));
			mGifts.put(str(gift, "GiftId"), gift);
		}
		for (JsonElement e : seed.getAsJsonArray("HotKeywords")) {
			mKeywords.put(e.getAsString(), 1);
		}
		mNewestVersion = str(seed, "NewestVersion");
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getRawPath();
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			boolean post = "POST".equals(exchange.getRequestMethod());
			byte[] body = exchange.getRequestBody().readAllBytes();
			synchronized (this) {
				noteUser(exchange.getRequestHeaders().getFirst("UserId"));
				if (post && path.startsWith(API_PATH)) {
					api(exchange, path.substring(API_PATH.length()), new String(body, StandardCharsets.UTF_8));
				} else if (post && path.equals(AD_PATH)) {
					// The ad service serves no ads: the bidding answers an empty list.
					reply(exchange, 200, "application/json; charset=utf-8", "[]".getBytes(StandardCharsets.UTF_8));
				} else if (post && path.equals(SHORT_URL_PATH)) {
					shortUrl(exchange, body);
				} else if (!post && mShortUrls.containsValue(mBaseUrl + path)) {
					// A short link sends the browser on to the long address it was made from.
					mShortUrls.forEach((longUrl, shortUrl) -> {
						if (shortUrl.equals(mBaseUrl + path)) {
							exchange.getResponseHeaders().set("Location", longUrl);
						}
					});
					reply(exchange, 302, "text/plain", new byte[0]);
				} else if (!post && path.equals(SHARED_PATH)) {
					sharedPage(exchange, storyOut(story(query.get("svid"))));
				} else if (post && path.equals(VERSION_PATH)) {
					replyJson(exchange, new JsonPrimitive(mNewestVersion));
				} else if (post && path.equals(FILE_PATH + "UploadFile")) {
					upload(exchange, query.get("fileUrl"), body);
				} else if (!post && path.equals(FILE_PATH + "GetFile")) {
					getFile(exchange, query.get("fileURL"), -1, -1);
				} else if (!post && path.equals(FILE_PATH + "GetImageThumbnail")) {
					getFile(exchange, query.get("imgURL"), intOf(query.get("width")), intOf(query.get("height")));
				} else {
					reply(exchange, 404, "text/plain", ("no such address: " + path).getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (RuntimeException e) {
			reply(exchange, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}

	private static int intOf(String s) {
		return s == null ? -1 : Integer.parseInt(s);
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}

	private void replyJson(HttpExchange exchange, JsonElement json) throws IOException {
		reply(exchange, 200, "application/json; charset=utf-8", mGson.toJson(json).getBytes(StandardCharsets.UTF_8));
	}

	/** A refusal the service answers with IsSuccess false, its code and message. */
	private static class Refusal extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String mCode;

		Refusal(String code, String message) {
			super(message);
			mCode = code;
		}
	}

	private void api(HttpExchange exchange, String method, String body) throws IOException {
		JsonObject request = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
		JsonElement arg = request.has("arg") ? request.get("arg") : request;
		JsonObject envelope = new JsonObject();
		try {
			JsonElement data = call(method, arg);
			envelope.addProperty("IsSuccess", true);
			envelope.addProperty("Code", "0");
			envelope.addProperty("Message", "");
			envelope.add("Data", data);
		} catch (Refusal r) {
			envelope.addProperty("IsSuccess", false);
			envelope.addProperty("Code", r.mCode);
			envelope.addProperty("Message", r.getMessage());
		}
		if (envelope.get("IsSuccess").getAsBoolean() && envelope.get("Data").isJsonNull()) {
			reply(exchange, 404, "text/plain", ("no such service method: " + method).getBytes(StandardCharsets.UTF_8));
		} else {
			replyJson(exchange, envelope);
		}
	}

	/** Answers one service method; null for a method the service does not have. */
	private JsonElement call(String method, JsonElement argument) {
		if (method.equals("UserSV.svc/ReviewStory")) {
			return review(argument.getAsJsonArray());
		}
		JsonObject arg = argument.getAsJsonObject();
		noteUser(str(arg, "UserId"));
		switch (method) {
			case "CategorySV.svc/GetCategoriesWithRecommendedStories": {
				String parent = str(arg, "ParentId");
				JsonObject data = new JsonObject();
				JsonArray recommended = new JsonArray();
				for (JsonObject story : sorted(4, false)) {
					if (story.get("IsRecommended").getAsBoolean()
							&& (parent == null || within(str(story, "CategoryId"), parent))) {
						recommended.add(storyOut(story));
					}
				}
				data.add("RecommendedStoryList", recommended);
				data.add("CategoryList", categories(parent));
				return data;
			}
			case "CategorySV.svc/GetCategories":
				return categories(str(arg, "ParentId"));
			case "CategorySV.svc/GetCategoryTreeList":
				return tree(null, bool(arg, "ContainChild"));
			case "StorySV.svc/GetHotKeywords": {
				List<String> words = new ArrayList<String>(mKeywords.keySet());
				words.sort(Comparator.comparing((String w) -> -mKeywords.get(w)));
				return mGson.toJsonTree(page(words, integer(arg, "StartIndex"), integer(arg, "Count")));
			}
			case "StorySV.svc/GetStoryList": {
				List<String> categories = strings(arg, "CategoryIds");
				List<String> creators = strings(arg, "CreatorIds");
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonObject story : sorted(integer(arg, "SortBy"), bool(arg, "IsAsc"))) {
					if (inCategories(str(story, "CategoryId"), categories)
							&& (creators == null || creators.isEmpty() || creators.contains(str(story, "CreatorId")))) {
						list.add(story);
					}
				}
				return storiesOut(list, str(arg, "LastId"), integer(arg, "Count"));
			}
			case "StorySV.svc/QueryStories": {
				List<String> words = strings(arg, "KeyWords");
				if (words == null) {
					throw new Refusal("400", "no key words");
				}
				List<JsonObject> list = new ArrayList<JsonObject>();
				String sortBy = str(arg, "SortBy");
				for (JsonObject story : sorted(sortBy == null ? 4 : Integer.parseInt(sortBy), false)) {
					String teller = str(mUsers.getOrDefault(str(story, "CreatorId"), new JsonObject()), "NickName");
					for (String word : words) {
						String w = word.trim().toLowerCase(Locale.ROOT);
						if (!w.isEmpty() && (str(story, "Name").toLowerCase(Locale.ROOT).contains(w)
								|| (teller != null && teller.toLowerCase(Locale.ROOT).contains(w)))) {
							list.add(story);
							break;
						}
					}
				}
				// A new search (not a further page) counts towards the hot keywords.
				if (str(arg, "LastId") == null || str(arg, "LastId").isEmpty()) {
					for (String word : words) {
						String known = word.trim();
						for (String k : mKeywords.keySet()) {
							known = k.equalsIgnoreCase(known) ? k : known;
						}
						if (!known.isEmpty()) {
							mKeywords.merge(known, 1, Integer::sum);
						}
					}
				}
				return storiesOut(list, str(arg, "LastId"), integer(arg, "Count"));
			}
			case "StorySV.svc/CreateStory":
				return createStory(arg);
			case "StorySV.svc/UpdateStory": {
				JsonObject story = story(str(arg, "StoryId"));
				for (String key : new String[] {"Name", "CoverUrl", "MediaUrl", "ScriptUrl"}) {
					if (str(arg, key) != null) {
						story.addProperty(key, str(arg, key));
					}
				}
				if (integer(arg, "Second") > 0) {
					story.addProperty("Seconds", integer(arg, "Second"));
				}
				if (str(arg, "Description") != null) {
					story.addProperty("Html", str(arg, "Description"));
				}
				return new JsonPrimitive(true);
			}
			case "StorySV.svc/DeleteMyRecordStory": {
				String id = str(story(str(arg, "StoryId")), "Id");
				mStories.remove(id);
				for (Lists lists : mLists.values()) {
					for (List<String> list : List.of(lists.mCollected, lists.mPraised, lists.mReported, lists.mDownloaded, lists.mRecent)) {
						list.remove(id);
					}
					for (JsonObject playList : lists.mPlayLists.values()) {
						removeEntries(playList, List.of(id));
					}
				}
				return new JsonPrimitive(true);
			}
			case "StorySV.svc/BeginListen":
			case "StorySV.svc/AddListenHistory": {
				// A play (begun now, or one the history reports) counts and goes to the recent ones.
				JsonObject story = story(str(arg, "StoryId"));
				add(story, "PlayCount", 1);
				if (method.endsWith("BeginListen")) {
					add(story, "PlayingCount", 1);
				}
				moveToFront(mMine.mRecent, str(story, "Id"));
				return new JsonPrimitive(true);
			}
			case "StorySV.svc/EndListen": {
				JsonObject story = story(str(arg, "StoryId"));
				if (integer(story, "PlayingCount") > 0) {
					add(story, "PlayingCount", -1);
				}
				story.addProperty("StopPos", integer(arg, "StopPos"));
				return new JsonPrimitive(true);
			}
			case "StorySV.svc/GetDynamicByStoryVersionId": {
				// A pushed story as a DynamicReturnDTO; a story is its own single version here.
				JsonObject story = storyOut(story(str(arg, "StoryVersionId")));
				JsonObject creator = mUsers.getOrDefault(str(story, "CreatorId"), new JsonObject());
				JsonObject reader = mUsers.getOrDefault(str(arg, "UserId"), new JsonObject());
				JsonObject dynamic = new JsonObject();
				for (String[] key : new String[][] {{"Id", "Id"}, {"StoryId", "Id"}, {"StoryName", "Name"},
						{"Teller", "CreatorNickName"}, {"CreatorId", "CreatorId"}, {"CreateTime", "PublishTime"},
						{"CoverUrl", "CoverUrl"}, {"MediaUrl", "MediaUrl"}, {"ScriptUrl", "ScriptUrl"},
						{"Seconds", "Seconds"}, {"HasPraised", "HasPraised"}, {"PraisedCount", "PraiseCount"},
						{"CollectedCount", "CollectCount"}, {"DownloadedCount", "DownloadCount"},
						{"ListenedCount", "PlayCount"}, {"ListeningCount", "PlayingCount"}}) {
					dynamic.add(key[0], story.get(key[1]));
				}
				dynamic.addProperty("HeaderUrl", str(creator, "HeadPicUrl"));
				dynamic.addProperty("IsSameCity", str(creator, "City") != null && str(creator, "City").equals(str(reader, "City")));
				return dynamic;
			}
			case "UserSV.svc/GetUserInfo": {
				String id = str(arg, "userId");
				if (id == null) {
					throw new Refusal("400", "no user id");
				}
				JsonObject user = mUsers.computeIfAbsent(id, key -> {
					JsonObject u = new JsonObject();
					u.addProperty("Id", key);
					return u;
				}).deepCopy();
				user.addProperty("StoryCount", createdBy(id).size());
				if (!user.has("Birthday")) {
					user.addProperty("Birthday", "/Date(-62135596800000)/"); // not set
				}
				return user;
			}
			case "UserSV.svc/UpdateUserInfo": {
				String id = str(arg, "UserId");
				if (id == null) {
					throw new Refusal("400", "no user id");
				}
				JsonObject user = mUsers.computeIfAbsent(id, key -> new JsonObject());
				user.addProperty("Id", id);
				for (String key : new String[] {"NickName", "Gender", "Birthday", "City", "HeadPicUrl"}) {
					if (arg.has(key)) {
						user.add(key, arg.get(key));
					}
				}
				return new JsonPrimitive(true);
			}
			case "UserSV.svc/DeleteMyCollectStory": {
				JsonObject story = story(str(arg, "StoryId"));
				if (mMine.mCollected.remove(str(story, "Id"))) {
					add(story, "CollectCount", -1);
				}
				return new JsonPrimitive(true);
			}
			case "UserSV.svc/GetReviewedStories":
				return storiesOut(byIds(reviewed(integer(arg, "Type"))), str(arg, "LastId"), integer(arg, "Count"));
			case "UserSV.svc/GetRecentListened":
				return storiesOut(byIds(mMine.mRecent), str(arg, "LastId"), integer(arg, "Count"));
			case "UserSV.svc/ShareStory": {
				JsonObject story = story(str(arg, "StoryId"));
				add(story, "ShareCount", 1);
				return story.get("ShareCount");
			}
			case "PlaylistSV.svc/GetExtPlaylists": {
				JsonArray lists = new JsonArray();
				String[] names = {"My recordings", "My favourites", "My downloads", "Recently played"};
				int[] counts = {createdBy(mUserId).size(), mMine.mCollected.size(), mMine.mDownloaded.size(), mMine.mRecent.size()};
				for (int i = 0; i < names.length; i++) {
					lists.add(playListOut(ZERO_ID, names[i], counts[i]));
				}
				for (JsonObject list : mMine.mPlayLists.values()) {
					lists.add(playListOut(str(list, "Id"), str(list, "Name"), list.getAsJsonArray("Entries").size()));
				}
				return lists;
			}
			case "PlaylistSV.svc/CreateExtPlaylist": {
				String name = str(arg, "Name");
				if (name == null || name.trim().isEmpty()) {
					throw new Refusal("400", "a play list needs a name");
				}
				JsonObject list = new JsonObject();
				list.addProperty("Id", UUID.randomUUID().toString());
				list.addProperty("Name", name);
				list.add("Entries", new JsonArray());
				addEntries(list, arg.getAsJsonArray("Entries"));
				mMine.mPlayLists.put(str(list, "Id"), list);
				return list.get("Id");
			}
			case "PlaylistSV.svc/UpdateExtPlaylist":
				playList(str(arg, "PlayListId")).addProperty("Name", str(arg, "Name"));
				return new JsonPrimitive(true);
			case "PlaylistSV.svc/DeleteExtPlaylist":
				mMine.mPlayLists.remove(str(playList(str(arg, "PlayListId")), "Id"));
				return new JsonPrimitive(true);
			case "PlaylistSV.svc/AddStoryToExtPlayList":
				addEntries(playList(str(arg, "PlayListId")), arg.getAsJsonArray("Entries"));
				return new JsonPrimitive(true);
			case "PlaylistSV.svc/DeleteMyCustomListStory":
				removeEntries(playList(str(arg, "PlayListId")), strings(arg, "StoryIds"));
				return new JsonPrimitive(true);
			case "PlaylistSV.svc/GetCustomPlayList":
				return storiesOut(playListStories(str(arg, "PlayListId")), null, 0);
			case "CommentSV.svc/GetComments": {
				String storyId = String.valueOf(str(arg, "StoryId"));
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonObject comment : mComments.values()) {
					if (storyId.equals(str(comment, "StoryId"))) {
						list.add(0, comment);
					}
				}
				int start = str(arg, "LastCommentId") == null ? 0 : list.size();
				for (int i = 0; i < list.size(); i++) {
					start = list.get(i).get("CommentId").getAsString().equals(str(arg, "LastCommentId")) ? i + 1 : start;
				}
				JsonArray out = new JsonArray();
				page(list, start, integer(arg, "Count")).forEach(out::add);
				return out;
			}
			case "CommentSV.svc/AddComment": {
				JsonObject story = story(str(arg, "StoryId"));
				JsonObject comment = written(arg, "CommentContent", "CommentTime");
				comment.addProperty("CommentId", UUID.randomUUID().toString());
				comment.addProperty("ReplyCount", 0);
				comment.add("Replies", new JsonArray());
				mComments.put(str(comment, "CommentId"), comment);
				add(story, "CommentCount", 1);
				return comment;
			}
			case "CommentSV.svc/AddCommentReply": {
				JsonObject comment = mComments.get(String.valueOf(str(arg, "CommentId")));
				if (comment == null) {
					throw new Refusal("404", "no comment " + str(arg, "CommentId"));
				}
				JsonObject reply = written(arg, "ReplyContent", "ReplyTime");
				reply.addProperty("ReplyId", UUID.randomUUID().toString());
				reply.addProperty("StoryId", str(comment, "StoryId"));
				comment.getAsJsonArray("Replies").add(reply);
				add(comment, "ReplyCount", 1);
				return reply;
			}
			case "CommentSV.svc/DeleteComment": {
				JsonObject comment = mComments.get(String.valueOf(str(arg, "CommentId")));
				if (comment == null) {
					throw new Refusal("404", "no comment " + str(arg, "CommentId"));
				}
				if (str(comment, "AuthorId") == null || !str(comment, "AuthorId").equals(str(arg, "UserId"))) {
					throw new Refusal("403", "only its author may delete a comment");
				}
				mComments.remove(str(comment, "CommentId"));
				JsonObject story = mStories.get(str(comment, "StoryId"));
				if (story != null) {
					add(story, "CommentCount", -1);
				}
				return new JsonPrimitive(true);
			}
			case "GiftSV.svc/GetGifts": {
				JsonArray gifts = new JsonArray();
				mGifts.values().forEach(gifts::add);
				return gifts;
			}
			case "GiftSV.svc/SendGift": {
				// Gold is the billing service's business, which answers unpaid: every sender's balance
				// is 0, so a gift that costs more is refused. A free one is logged and counted on the story.
				JsonObject story = mStories.get(String.valueOf(str(arg, "StoryId")));
				JsonObject gift = mGifts.get(String.valueOf(str(arg, "GiftId")));
				int count = integer(arg, "Count");
				int balance = 0;
				if (gift == null || count <= 0) {
					throw new Refusal("400", "no gift " + str(arg, "GiftId") + " x " + count);
				}
				if (integer(gift, "Price") * count > balance) {
					throw new Refusal("402", "not enough gold for " + str(gift, "Name") + " x " + count);
				}
				JsonObject log = new JsonObject();
				for (String key : new String[] {"FromUserId", "FromUserName", "ToUserId", "ToUserName"}) {
					log.addProperty(key, str(arg, key));
				}
				log.addProperty("GiftName", str(gift, "Name"));
				log.addProperty("Picture", str(gift, "Picture"));
				log.addProperty("Count", count);
				log.addProperty("StoryName", story == null ? null : str(story, "Name"));
				log.addProperty("Time", "/Date(" + System.currentTimeMillis() + "+0800)/");
				mGiftLog.add(0, log);
				if (story != null) {
					add(story, "GiftCount", count);
				}
				return new JsonPrimitive(true);
			}
			case "GiftSV.svc/GetGiftLog": {
				String user = String.valueOf(str(arg, "UserId"));
				JsonObject data = new JsonObject();
				data.add("Sent", new JsonArray());
				data.add("Received", new JsonArray());
				for (JsonObject log : mGiftLog) {
					if (user.equals(str(log, "FromUserId"))) {
						data.getAsJsonArray("Sent").add(log);
					}
					if (user.equals(str(log, "ToUserId"))) {
						data.getAsJsonArray("Received").add(log);
					}
				}
				return data;
			}
			default:
				return null;
		}
	}

	/**
	 * A comment or reply as written, stamped with the time, with a known author's name and photo;
	 * its text must not be empty.
	 */
	private JsonObject written(JsonObject arg, String textKey, String timeKey) {
		if (str(arg, textKey) == null || str(arg, textKey).trim().isEmpty()) {
			throw new Refusal("400", "nothing written");
		}
		JsonObject out = arg.deepCopy();
		JsonObject author = mUsers.get(String.valueOf(str(arg, "AuthorId")));
		if (author != null && str(out, "AuthorName") == null) {
			out.addProperty("AuthorName", str(author, "NickName"));
			out.addProperty("UserPhoto", str(author, "HeadPicUrl"));
		}
		out.addProperty(timeKey, "/Date(" + System.currentTimeMillis() + "+0800)/");
		return out;
	}

	// ---------------------------------------------------------------- categories

	/** The children of parent (the top level when null), with their story counts. */
	private JsonArray categories(String parent) {
		if (parent != null && !mCategories.containsKey(parent)) {
			throw new Refusal("404", "no category " + parent);
		}
		JsonArray list = new JsonArray();
		for (JsonObject category : children(parent)) {
			String id = str(category, "Id");
			JsonObject out = new JsonObject();
			out.addProperty("Id", id);
			out.addProperty("Name", str(category, "Name"));
			out.addProperty("CoverUrl", str(category, "CoverUrl"));
			int count = 0;
			for (JsonObject story : mStories.values()) {
				count += within(str(story, "CategoryId"), id) ? 1 : 0;
			}
			out.addProperty("StoryCount", count);
			out.addProperty("HasChild", !children(id).isEmpty());
			list.add(out);
		}
		return list;
	}

	private JsonArray tree(String parent, boolean containChild) {
		JsonArray list = new JsonArray();
		for (JsonObject category : children(parent)) {
			JsonObject out = new JsonObject();
			out.addProperty("Id", str(category, "Id"));
			out.addProperty("Name", str(category, "Name"));
			out.add("ChildList", containChild ? tree(str(category, "Id"), true) : new JsonArray());
			list.add(out);
		}
		return list;
	}

	private List<JsonObject> children(String parent) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject category : mCategories.values()) {
			String p = str(category, "ParentId");
			if (parent == null ? p == null : parent.equals(p)) {
				list.add(category);
			}
		}
		return list;
	}

	/** Whether category id is ancestor or is itself. */
	private boolean within(String id, String ancestor) {
		for (String c = id; c != null; c = str(mCategories.getOrDefault(c, new JsonObject()), "ParentId")) {
			if (c.equals(ancestor)) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- stories

	private JsonObject story(String id) {
		JsonObject story = id == null ? null : mStories.get(id);
		if (story == null) {
			throw new Refusal("404", "no story " + id);
		}
		return story;
	}

	/** All stories in the order of a sortBy code of StoryVersionsGetDTO, newest first on ties. */
	private List<JsonObject> sorted(int sortBy, boolean asc) {
		Comparator<JsonObject> order;
		switch (sortBy) {
			case 5:
				order = Comparator.comparing((JsonObject s) -> str(s, "Name").toLowerCase(Locale.ROOT));
				break;
			case 6:
				order = Comparator.comparingLong((JsonObject s) -> integer(s, "PlayCount") + 2L * integer(s, "PraiseCount")
						+ 3L * integer(s, "CollectCount") + 2L * integer(s, "DownloadCount") + 3L * integer(s, "ShareCount"));
				break;
			default:
				String[] keys = {"PlayingCount", "PlayCount", "PraiseCount", "CollectCount", "Published", null, null,
						"Seconds", "DownloadCount", null, "CommentCount", "ShareCount"};
				String key = sortBy >= 0 && sortBy < keys.length && keys[sortBy] != null ? keys[sortBy] : "Published";
				order = Comparator.comparingLong((JsonObject s) -> s.has(key) ? s.get(key).getAsLong() : 0);
				break;
		}
		List<JsonObject> list = new ArrayList<JsonObject>(mStories.values());
		list.sort((asc ? order : order.reversed())
				.thenComparing(Comparator.comparingLong((JsonObject s) -> s.get("Published").getAsLong()).reversed()));
		return list;
	}

	/** Whether a story's category is one of the wanted ones or below one; no categories is all. */
	private boolean inCategories(String categoryId, List<String> wanted) {
		if (wanted == null || wanted.isEmpty()) {
			return true;
		}
		for (String ancestor : wanted) {
			if (within(categoryId, ancestor)) {
				return true;
			}
		}
		return false;
	}

	/** The stories after lastId (from the first when it is empty), at most count (all when 0). */
	private JsonArray storiesOut(List<JsonObject> stories, String lastId, int count) {
		int start = 0;
		if (lastId != null && !lastId.isEmpty()) {
			start = stories.size();
			for (int i = 0; i < stories.size(); i++) {
				if (lastId.equals(str(stories.get(i), "Id"))) {
					start = i + 1;
				}
			}
		}
		JsonArray out = new JsonArray();
		for (JsonObject story : page(stories, start, count)) {
			out.add(storyOut(story));
		}
		return out;
	}

	private static <T> List<T> page(List<T> list, int start, int count) {
		int from = Math.min(Math.max(start, 0), list.size());
		return list.subList(from, count <= 0 ? list.size() : Math.min(list.size(), from + count));
	}

	/** A story as StoryExpandDTO reads it, with the names and the user's marks filled in. */
	private JsonObject storyOut(JsonObject story) {
		JsonObject out = story.deepCopy();
		String id = str(story, "Id");
		out.addProperty("PublishTime", "/Date(" + out.remove("Published").getAsLong() + "+0800)/");
		out.addProperty("HasPraised", mMine.mPraised.contains(id));
		out.addProperty("HasCollected", mMine.mCollected.contains(id));
		out.addProperty("StoryNamePy", str(story, "Name").toLowerCase(Locale.ROOT));
		JsonObject user = mUsers.get(str(story, "CreatorId"));
		out.addProperty("CreatorNickName", user == null ? null : str(user, "NickName"));
		JsonObject category = mCategories.get(str(story, "CategoryId"));
		String path = null;
		for (JsonObject c = category; c != null; c = mCategories.get(str(c, "ParentId"))) {
			path = path == null ? str(c, "Name") : str(c, "Name") + "/" + path;
		}
		out.addProperty("CategoryName", category == null ? null : str(category, "Name"));
		out.addProperty("CategoryPath", path);
		return out;
	}

	private List<JsonObject> createdBy(String userId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject story : sorted(4, false)) {
			if (userId != null && userId.equals(str(story, "CreatorId"))) {
				list.add(story);
			}
		}
		return list;
	}

	private List<JsonObject> byIds(List<String> ids) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (String id : ids) {
			if (mStories.containsKey(id)) {
				list.add(mStories.get(id));
			}
		}
		return list;
	}

	/**
	 * Creates a story from an upload. The category must exist (code 500.1) and have no children
	 * (code 500.2).
	 */
	private JsonElement createStory(JsonObject arg) {
		String categoryId = str(arg, "CategoryId");
		if (categoryId == null || !mCategories.containsKey(categoryId)) {
			throw new Refusal("500.1", "no category " + categoryId);
		}
		if (!children(categoryId).isEmpty()) {
			throw new Refusal("500.2", "category " + categoryId + " has sub-categories");
		}
		if (str(arg, "Name") == null || str(arg, "MediaUrl") == null) {
			throw new Refusal("400", "a story needs a name and its audio");
		}
		JsonObject story = new JsonObject();
		story.addProperty("Id", UUID.randomUUID().toString());
		for (String key : new String[] {"Name", "Html", "CreatorId", "CategoryId", "SeriesId", "CoverUrl", "MediaUrl",
				"ScriptUrl", "MediaFileName"}) {
			story.addProperty(key, str(arg, key));
		}
		story.add("PictureUrlList", arg.has("PictureUrlList") ? arg.get("PictureUrlList") : JsonNull.INSTANCE);
		story.addProperty("Text", str(arg, "Html"));
		story.addProperty("MediaType", integer(arg, "MediaType"));
		story.addProperty("Seconds", integer(arg, "Seconds"));
		story.addProperty("Status", str(arg, "Status") == null ? 1 : Integer.parseInt(str(arg, "Status")));
		story.addProperty("IsRecommended", false);
		for (String key : new String[] {"PlayCount", "PlayingCount", "PraiseCount", "CollectCount", "DownloadCount",
				"ShareCount", "ReportCount", "CommentCount"}) {
			story.addProperty(key, 0);
		}
		story.addProperty("Published", System.currentTimeMillis());
		mStories.put(str(story, "Id"), story);
		return story.get("Id");
	}

	/** Type codes: 0 praise, 1 report, 3 collect, 4 uncollect, 5 download. */
	private JsonElement review(JsonArray reviews) {
		for (JsonElement e : reviews) {
			story(str(e.getAsJsonObject(), "StoryId"));
		}
		for (JsonElement e : reviews) {
			JsonObject story = story(str(e.getAsJsonObject(), "StoryId"));
			String id = str(story, "Id");
			switch (integer(e.getAsJsonObject(), "Type")) {
				case 0:
					if (!mMine.mPraised.contains(id)) {
						add(story, "PraiseCount", 1);
					}
					moveToFront(mMine.mPraised, id);
					break;
				case 1:
					add(story, "ReportCount", 1);
					moveToFront(mMine.mReported, id);
					break;
				case 3:
					if (!mMine.mCollected.contains(id)) {
						add(story, "CollectCount", 1);
					}
					moveToFront(mMine.mCollected, id);
					break;
				case 4:
					if (mMine.mCollected.remove(id)) {
						add(story, "CollectCount", -1);
					}
					break;
				case 5:
					add(story, "DownloadCount", 1);
					moveToFront(mMine.mDownloaded, id);
					break;
				default:
					throw new Refusal("400", "no review type " + e);
			}
		}
		return new JsonPrimitive(true);
	}

	private List<String> reviewed(int type) {
		switch (type) {
			case 0:
				return mMine.mPraised;
			case 1:
				return mMine.mReported;
			case 3:
				return mMine.mCollected;
			case 5:
				return mMine.mDownloaded;
			default:
				throw new Refusal("400", "no list of reviews of type " + type);
		}
	}

	// ---------------------------------------------------------------- play lists

	private static JsonObject playListOut(String id, String name, int count) {
		JsonObject out = new JsonObject();
		out.addProperty("Id", id);
		out.addProperty("Name", name);
		out.addProperty("Count", count);
		return out;
	}

	private JsonObject playList(String id) {
		JsonObject list = id == null ? null : mMine.mPlayLists.get(id);
		if (list == null) {
			throw new Refusal("404", "no play list " + id);
		}
		return list;
	}

	/** A custom list's stories in their order, or a built-in list by the app's prefixed id. */
	private List<JsonObject> playListStories(String id) {
		if (id != null && id.endsWith("_" + ZERO_ID)) {
			switch (id.substring(0, id.indexOf('_'))) {
				case "MySpeak":
					return createdBy(mUserId);
				case "MyCollect":
					return byIds(mMine.mCollected);
				case "MyDownload":
					return byIds(mMine.mDownloaded);
				case "MyRecentPlay":
					return byIds(mMine.mRecent);
				default:
					break;
			}
		}
		List<JsonElement> entries = new ArrayList<JsonElement>();
		playList(id).getAsJsonArray("Entries").forEach(entries::add);
		entries.sort(Comparator.comparingDouble((JsonElement e) -> e.getAsJsonObject().get("Order").getAsDouble()));
		List<String> ids = new ArrayList<String>();
		for (JsonElement e : entries) {
			ids.add(str(e.getAsJsonObject(), "StoryId"));
		}
		return byIds(ids);
	}

	/** Adds the stories that exist and are not in the list yet. */
	private void addEntries(JsonObject list, JsonArray entries) {
		if (entries == null) {
			return;
		}
		JsonArray have = list.getAsJsonArray("Entries");
		for (JsonElement e : entries) {
			String id = str(e.getAsJsonObject(), "StoryId");
			boolean present = false;
			for (JsonElement h : have) {
				present |= str(h.getAsJsonObject(), "StoryId").equals(id);
			}
			if (!present && mStories.containsKey(id)) {
				JsonObject entry = new JsonObject();
				entry.addProperty("StoryId", id);
				entry.addProperty("Order", e.getAsJsonObject().has("Order") ? e.getAsJsonObject().get("Order").getAsDouble() : have.size());
				have.add(entry);
			}
		}
	}

	private static void removeEntries(JsonObject list, List<String> storyIds) {
		if (storyIds == null) {
			return;
		}
		JsonArray kept = new JsonArray();
		for (JsonElement e : list.getAsJsonArray("Entries")) {
			if (!storyIds.contains(str(e.getAsJsonObject(), "StoryId"))) {
				kept.add(e);
			}
		}
		list.add("Entries", kept);
	}

	// ---------------------------------------------------------------- files

	/** Stores a piece of an upload and answers the file's path as a JSON string. */
	private void upload(HttpExchange exchange, String fileUrl, byte[] body) throws IOException {
		JsonObject piece = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject()
				.getAsJsonObject("FileDTO");
		byte[] data = Base64.getMimeDecoder().decode(str(piece, "FileDataFromPhone"));
		String path = mFiles.upload(fileUrl == null || fileUrl.isEmpty() ? null : filePath(fileUrl),
				piece.get("StartPosition").getAsLong(), str(piece, "UploadFileName"), data);
		replyJson(exchange, new JsonPrimitive(path));
	}

	/**
	 * Sends a file (scaled when width and height are given), or 304 when it is not newer than the
	 * client's copy, or the part a resumed download asks for.
	 */
	private void getFile(HttpExchange exchange, String path, int width, int height) throws IOException {
		path = filePath(path);
		byte[] data = path == null ? null : mFiles.get(path);
		if (data == null) {
			reply(exchange, 404, "text/plain", ("no file " + path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		http.setTimeZone(TimeZone.getTimeZone("GMT"));
		long modified = mFiles.modified(path);
		exchange.getResponseHeaders().set("Last-Modified", http.format(new Date(modified)));
		String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
		try {
			if (since != null && http.parse(since).getTime() >= modified) {
				exchange.sendResponseHeaders(304, -1);
				return;
			}
		} catch (java.text.ParseException e) {
			// an unreadable date asks for the whole file
		}
		String type = path.endsWith(".png") || path.endsWith(".PNG") ? "image/png"
				: path.endsWith(".wav") ? "audio/wav" : path.endsWith(".mp3") ? "audio/mpeg"
				: path.endsWith(".txt") ? "text/plain; charset=utf-8" : "application/octet-stream";
		if (width > 0 && height > 0) {
			data = mFiles.thumbnail(path, width, height);
		}
		// A resumed download asks for the rest: "Range: bytes=<from>-".
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.matches("bytes=\\d+-")) {
			int from = Integer.parseInt(range.substring(6, range.length() - 1));
			exchange.getResponseHeaders().set("Content-Range", "bytes " + (from < data.length ? from + "-" + (data.length - 1) : "*")
					+ "/" + data.length);
			if (from >= data.length) {
				reply(exchange, 416, type, new byte[0]);
				return;
			}
			reply(exchange, 206, type, Arrays.copyOfRange(data, from, data.length));
			return;
		}
		reply(exchange, 200, type, data);
	}

	/** A file's path; it may arrive encoded once more, as the app stores uploaded paths encoded. */
	private String filePath(String path) {
		if (path != null && mFiles.get(path) == null && path.contains("%")) {
			return URLDecoder.decode(path, StandardCharsets.UTF_8);
		}
		return path;
	}

	/** Gives a long address a short one under this server (the same one each time). */
	private void shortUrl(HttpExchange exchange, byte[] body) throws IOException {
		String longUrl = str(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject(), "longUrl");
		if (longUrl == null) {
			throw new IllegalArgumentException("no longUrl");
		}
		String shortUrl = mShortUrls.computeIfAbsent(longUrl, key -> mBaseUrl + "/s/" + Integer.toString(mShortUrls.size() + 1, 36));
		replyJson(exchange, new JsonPrimitive(shortUrl));
	}

	/** The page a shared link opens: the story's name, teller, cover, sound and text. */
	private void sharedPage(HttpExchange exchange, JsonObject story) throws IOException {
		String file = mBaseUrl + FILE_PATH + "GetFile?fileURL=";
		String page = "<html><head><meta charset=\"utf-8\"><title>" + html(str(story, "Name")) + "</title></head><body><h1>"
				+ html(str(story, "Name")) + "</h1><p>" + html(str(story, "CreatorNickName")) + "</p><img src=\"" + file
				+ URLEncoder.encode(str(story, "CoverUrl"), StandardCharsets.UTF_8) + "\"><p><audio controls src=\"" + file
				+ URLEncoder.encode(str(story, "MediaUrl"), StandardCharsets.UTF_8) + "\"></audio></p><p>"
				+ html(str(story, "Html")) + "</p></body></html>";
		reply(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static String html(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- helpers

	/** Notes the user a request names as its caller (not GetUserInfo's user), whose lists it then uses. */
	private void noteUser(String userId) {
		if (userId != null && !userId.isEmpty() && !ZERO_ID.equals(userId)) {
			mUserId = userId;
			mMine = mLists.computeIfAbsent(userId, key -> new Lists());
		}
	}

	private static void moveToFront(List<String> list, String id) {
		list.remove(id);
		list.add(0, id);
	}

	private static void add(JsonObject story, String key, int delta) {
		story.addProperty(key, (story.has(key) ? story.get(key).getAsInt() : 0) + delta);
	}

	private static String str(JsonObject o, String key) {
		return str(o.get(key));
	}

	private static String str(JsonElement e) {
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static int integer(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? 0 : e.getAsInt();
	}

	private static boolean bool(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e != null && !e.isJsonNull() && e.getAsBoolean();
	}

	private static List<String> strings(JsonObject o, String key) {
		JsonElement e = o.get(key);
		if (e == null || e.isJsonNull()) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		for (JsonElement item : e.getAsJsonArray()) {
			list.add(item.getAsString());
		}
		return list;
	}
}
