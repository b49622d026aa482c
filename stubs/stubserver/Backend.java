/*
 * Stand-in for the app's backend, which cannot be had here: the endpoint logic and the in-memory
 * state of the stub server. Answers are computed from the data file (data.json) and from what
 * users sent while the server runs; nothing is persisted. Shapes follow the app's request and
 * response models (com.nortedor.app110.request/response.model), see server-contract.md.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Backend {

	/** What the server keeps about one user (identified by Tel, else IMSI, else IMEI). */
	public static class User {
		public final String key;
		public String tel = "", imsi = "", nickname = "", headPortrait = "";
		/** Subscribed column ids, in the user's order. */
		public final List<String> subscriptions = new ArrayList<>();
		/** Favourite resource Guids, oldest first. */
		public final List<String> favourites = new ArrayList<>();
		/** Search history, newest first. */
		public final List<String> searchHistory = new ArrayList<>();
		/** Micro-observation keywords, in order. */
		public final List<String> keywords = new ArrayList<>();
		/** Playback progress by resource Guid. */
		public final Map<String, String> progress = new LinkedHashMap<>();

		User(String key) {
			this.key = key;
		}
	}

	/** A reply (comment) on a resource. */
	public static class Reply {
		public String msgId, guid, content, quoteId, addTime, ip, headPortrait, user;
		public int agreeTimes;
		public boolean hidden;
	}

	private final JsonObject data;
	private final String host, imgBase;
	private final Map<String, JsonObject> columns = new LinkedHashMap<>();
	private final Map<String, JsonObject> resources = new LinkedHashMap<>();
	private final Map<String, Integer> resAgree = new HashMap<>();
	private final Map<String, User> users = new HashMap<>();
	private final List<Reply> replies = new ArrayList<>();
	private final Map<String, List<JsonObject>> received = new HashMap<>();
	private final Map<String, Integer> appDownloads = new HashMap<>();
	private final Map<String, String> randCodes = new HashMap<>();
	/** Uploaded files by path, served back by the server. */
	final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
	private int nextMsgId;

	public Backend(JsonObject data) {
		this.data = data;
		this.host = s(data, "Host");
		this.imgBase = s(data, "ImgBase");
		for (JsonObject c : list("Columns"))
			columns.put(s(c, "Cid"), c);
		for (JsonObject r : list("Resources")) {
			resources.put(s(r, "Guid"), r);
			resAgree.put(s(r, "Guid"), num(s(r, "AgreeTimes")));
		}
		for (JsonObject o : list("Replies")) {
			Reply r = new Reply();
			r.msgId = s(o, "MsgID");
			r.guid = s(o, "Guid");
			r.content = s(o, "Content");
			r.quoteId = s(o, "QuoteID");
			r.addTime = s(o, "AddTime");
			r.ip = s(o, "IP");
			r.headPortrait = s(o, "HeadPortrait");
			r.agreeTimes = num(s(o, "AgreeTimes"));
			replies.add(r);
			nextMsgId = Math.max(nextMsgId, num(r.msgId));
		}
	}

	// ---------------------------------------------------------------- getters for tests

	/** The user kept under this Tel / IMSI / IMEI, or null. */
	public synchronized User getUser(String key) {
		return users.get(key);
	}

	/** Every "req" object received by an endpoint (e.g. "AddCustomerEngoy"), oldest first. */
	public synchronized List<JsonObject> getRequests(String endpoint) {
		return new ArrayList<>(received.getOrDefault(endpoint, new ArrayList<>()));
	}

	/** Feedback texts (AddCustomerEngoy), oldest first. */
	public synchronized List<String> getFeedback() {
		return getRequests("AddCustomerEngoy").stream().map(o -> s(o, "Content")).collect(Collectors.toList());
	}

	/** Share records (ShareRecord requests: Guid, Cid, Tp, ShortUrl and the header). */
	public synchronized List<JsonObject> getShares() {
		return getRequests("ShareRecord");
	}

	/** All replies, seeded and sent, hidden ones included. */
	public synchronized List<Reply> getReplies() {
		return new ArrayList<>(replies);
	}

	public synchronized int getAppDownloads(String appId) {
		return appDownloads.getOrDefault(appId, 0);
	}

	/** The last rand code sent for this phone number, or null. */
	public synchronized String getRandCode(String tel) {
		return randCodes.get(tel);
	}

	// ---------------------------------------------------------------- dispatch

	/** Answers one .ashx call; null for an unknown endpoint. */
	public synchronized JsonObject handle(String endpoint, JsonObject req) {
		received.computeIfAbsent(endpoint, k -> new ArrayList<>()).add(req);
		User u = user(req);
		switch (endpoint) {
		case "LoginNew": return login(u);
		case "Index": return index(u, req);
		case "GetProvinceCode": return obj("ProvinceCode", provinceCode(s(req, "Province"), s(req, "City")));
		case "GetSubscribeNew": return subscribeList(u);
		case "UpdateAllSubscribe": return updateAllSubscribe(u, s(req, "CidArray"));
		case "UpdateSubscribe": return updateSubscribe(u, s(req, "Cid"), s(req, "Tp"));
		case "Column": return obj("CInfo", columns.containsKey(s(req, "Cid"))
				? column(columns.get(s(req, "Cid")), u, 1) : obj("Cid", "", "CList", new JsonArray()));
		case "GetAdvertisingInfo": return obj("ADList", ads(s(req, "Tp"), s(req, "Cid")));
		case "GetResList": return resList(req);
		case "GetOpinionResList": return resList(req);
		case "GetResListByDay": return resListByDay(req);
		case "FavRes": return favRes(u, s(req, "Guid"), s(req, "Tp"));
		case "GetFavResList": return favList(u, req);
		case "GetReplyRecord": return replyRecord(s(req, "Guid"), req);
		case "AddReplyRecord": return addReply(u, req);
		case "AddReply": return agree(s(req, "Tp"), s(req, "Guid"), s(req, "QuoteID"));
		case "GetHotReplyRecord": return hotReplies(req, Comparator.comparingInt((Reply r) -> -r.agreeTimes).thenComparing(NEWEST));
		case "GetAuditReplyRecord": return hotReplies(req, NEWEST);
		case "UpdateReplyState": return replyState(s(req, "MsgID"), s(req, "ShowState"));
		case "HotWord": return hotWord(u);
		case "SearchWord": return searchWord(u, s(req, "KeyWord").trim(), s(req, "Tp"));
		case "MembersNickName": return nickname(u, s(req, "Nickname").trim());
		case "CheckUpdate": return obj("UpdateInfo", data.get("UpdateInfo"));
		case "GetApps": return obj("AppList", withImages(list("Apps"), "Thumb", a -> "app" + s(a, "AppID")));
		case "AddAppDownloads": appDownloads.merge(s(req, "AppID"), 1, Integer::sum); return ok();
		case "GetFlow": return obj("FolwInfo", s(data, "FlowText").replace("{user}", "用户" + u.tel));
		case "GetObserveKeyList": return observeKeys(u);
		case "UpdateObservationKeyWord": u.keywords.clear(); u.keywords.addAll(split(s(req, "KeyWords"))); return ok();
		case "GetMicroObservationList": return observeList(req);
		case "GetRandCode": randCodes.put(s(req, "Tel"), s(req, "RandCode")); return ok();
		case "AddCustomerEngoy": return ok();
		case "PlaybackProgress": return progress(u, s(req, "Guid"), s(req, "Progress"));
		case "ShareRecord": return ok();
		default: return null;
		}
	}

	/** UpLoadFile: keeps the file, makes it the user's head portrait, returns its URL. */
	public synchronized String upload(JsonObject req, String fileName, byte[] bytes) {
		received.computeIfAbsent("UpLoadFile", k -> new ArrayList<>()).add(req);
		String ext = fileName != null && fileName.lastIndexOf('.') > 0 ? fileName.substring(fileName.lastIndexOf('.')) : ".png";
		String path = "/upload/u" + (uploads.size() + 1) + ext;
		uploads.put(path, bytes);
		User u = user(req);
		u.headPortrait = host + path;
		return u.headPortrait;
	}

	// ---------------------------------------------------------------- users

	private User user(JsonObject req) {
		String tel = s(req, "Tel"), imsi = s(req, "IMSI"), imei = s(req, "IMEI");
		String key = !tel.isEmpty() ? tel : !imsi.isEmpty() ? imsi : !imei.isEmpty() ? imei : "anonymous";
		User u = users.get(key);
		if (u == null) {
			// A device that gives its number later keeps what it had under its IMSI.
			u = !tel.isEmpty() && !imsi.isEmpty() ? users.get(imsi) : null;
			if (u == null) {
				u = new User(key);
				for (JsonObject c : columns.values())
					if ("1".equals(s(c, "Default")))
						u.subscriptions.add(s(c, "Cid"));
			}
			users.put(key, u);
		}
		if (!tel.isEmpty())
			u.tel = tel;
		if (!imsi.isEmpty())
			u.imsi = imsi;
		return u;
	}

	/** The author label shown with a user's replies. */
	private static String label(User u) {
		if (!u.nickname.isEmpty())
			return u.nickname;
		String id = u.tel.isEmpty() ? u.key : u.tel;
		return "手机网友" + id.substring(Math.max(0, id.length() - 4));
	}

	// ---------------------------------------------------------------- login, index, columns

	private JsonObject login(User u) {
		JsonArray groups = new JsonArray();
		for (JsonObject g : list("LeftMenu")) {
			JsonArray cl = new JsonArray();
			for (JsonElement cid : g.getAsJsonArray("Cids"))
				if (columns.containsKey(cid.getAsString()))
					cl.add(column(columns.get(cid.getAsString()), u, 1));
			groups.add(obj("Cid", "", "Cname", s(g, "Cname"), "ChildCount", "" + cl.size(), "CList", cl));
		}
		JsonObject o = obj("UpdateInfo", data.get("UpdateInfo"), "WelcomeInfo", data.get("WelcomeInfo"), "AppInfo", data.get("AppInfo"),
				"LoginInfo", obj("Tel", u.tel, "IMSI", u.imsi, "Nickname", u.nickname, "HeadPortrait", u.headPortrait),
				"ADList", ads("7", ""), "CList", groups,
				"FunctionList", withImages(list("FunctionList"), "Thumb", f -> "fn" + s(f, "Tp")));
		for (String live : new String[] { "TVLiveList", "RoadLiveList" }) {
			JsonObject l = data.getAsJsonObject(live).deepCopy();
			l.add("LiveList", withImages(objects(l.getAsJsonArray("LiveList")), "Thumb", x -> "live_" + s(x, "Url").replaceAll(".*/|\\..*", "")));
			o.add(live, l);
		}
		return o;
	}

	private JsonObject index(User u, JsonObject req) {
		JsonArray tabs = subscribed(u);
		JsonArray res = new JsonArray();
		if (!u.subscriptions.isEmpty()) {
			String first = u.subscriptions.get(0);
			res = resArray(page(topLevel(first), req), "5".equals(s(columns.get(first), "Tp")));
		}
		return obj("TopLogoUrl", s(data, "TopLogoUrl"), "CList", tabs, "ADList", ads("1", ""), "ResList", res);
	}

	private JsonArray subscribed(User u) {
		JsonArray a = new JsonArray();
		for (String cid : u.subscriptions)
			if (columns.containsKey(cid))
				a.add(column(columns.get(cid), u, 1));
		return a;
	}

	private JsonObject subscribeList(User u) {
		JsonArray un = new JsonArray();
		for (JsonObject c : columns.values())
			if (c.has("Default") && !u.subscriptions.contains(s(c, "Cid")))
				un.add(column(c, u, 1));
		return obj("CList", subscribed(u), "UnCList", un);
	}

	/** The editor leaves out columns with CanShow "0": they stay subscribed, first, in their order. */
	private JsonObject updateAllSubscribe(User u, String cidArray) {
		List<String> subs = u.subscriptions.stream().filter(c -> "0".equals(s(columns.get(c), "CanShow"))).collect(Collectors.toList());
		for (String cid : split(cidArray))
			if (columns.containsKey(cid) && !subs.contains(cid))
				subs.add(cid);
		u.subscriptions.clear();
		u.subscriptions.addAll(subs);
		return ok();
	}

	private JsonObject updateSubscribe(User u, String cid, String tp) {
		if ("1".equals(tp) && columns.containsKey(cid) && !u.subscriptions.contains(cid))
			u.subscriptions.add(cid);
		else if ("0".equals(tp))
			u.subscriptions.remove(cid);
		return ok();
	}

	/** A column as _ColumnInfo; CList holds its children down to the given depth (always an array). */
	private JsonObject column(JsonObject c, User u, int depth) {
		String cid = s(c, "Cid");
		List<JsonObject> kids = columns.values().stream().filter(k -> cid.equals(s(k, "Parent"))).collect(Collectors.toList());
		JsonArray cl = new JsonArray();
		if (depth > 0)
			kids.forEach(k -> cl.add(column(k, u, depth - 1)));
		JsonObject parent = columns.get(s(c, "Parent"));
		return obj("Cid", cid, "Cname", s(c, "Cname"), "Tp", s(c, "Tp"), "ChildCount", "" + kids.size(),
				"Description", s(c, "Description"), "CanShow", c.has("CanShow") ? s(c, "CanShow") : "1",
				"PCname", parent == null ? "" : s(parent, "Cname"), "IsSubscribe", u.subscriptions.contains(cid) ? "1" : "0",
				"SPicUrl", pic(c, "SPicUrl", "c" + cid + "_s"), "MPicUrl", pic(c, "MPicUrl", "c" + cid + "_m"),
				"BPicUrl", pic(c, "BPicUrl", "c" + cid + "_b"), "CList", cl);
	}

	/** Ads of a position (any position when empty); ads bound to a column (ForCid) only for that column. */
	private JsonArray ads(String position, String cid) {
		JsonArray a = new JsonArray();
		for (JsonObject ad : list("Ads"))
			if (position.isEmpty() ? cid.equals(s(ad, "ForCid")) // no position: the ads placed on that column
					: position.equals(s(ad, "PositionType")) && (cid.isEmpty() || !ad.has("ForCid") || cid.equals(s(ad, "ForCid")))) {
				JsonObject o = ad.deepCopy();
				o.addProperty("Cname", columns.containsKey(s(ad, "Cid")) ? s(columns.get(s(ad, "Cid")), "Cname") : "");
				a.add(o);
			}
		return a;
	}

	private String provinceCode(String province, String city) {
		String code = "-1";
		for (JsonObject p : list("Provinces"))
			if (!province.isEmpty() && province.equals(s(p, "Province"))) {
				if (city.equals(s(p, "City")))
					return s(p, "Code");
				if (s(p, "City").isEmpty())
					code = s(p, "Code");
			}
		return code;
	}

	// ---------------------------------------------------------------- resources

	private static final Comparator<JsonObject> LATEST = Comparator.comparing((JsonObject r) -> s(r, "PlayTime")).reversed();

	/** Resources of a column without a parent, newest first. */
	private List<JsonObject> topLevel(String cid) {
		return resources.values().stream().filter(r -> cid.equals(s(r, "Cid")) && !r.has("Parent")).sorted(LATEST).collect(Collectors.toList());
	}

	private JsonObject resList(JsonObject req) {
		String kw = s(req, "KeyWord").trim(), max = s(req, "MaxDate");
		List<JsonObject> items = kw.isEmpty() ? topLevel(s(req, "Cid"))
				: resources.values().stream().filter(r -> !r.has("Parent") && s(r, "Title").contains(kw)).sorted(LATEST).collect(Collectors.toList());
		if (!max.isEmpty())
			items.removeIf(r -> s(r, "PlayTime").compareTo(max) <= 0);
		return obj("Result", "1", "ResList", resArray(page(items, req), "1".equals(s(req, "HasChild"))));
	}

	/** QueryDate comes unpadded ("2014-3-5"). */
	private JsonObject resListByDay(JsonObject req) {
		String[] d = s(req, "QueryDate").trim().split("-");
		String day = d.length == 3 ? String.format("%04d-%02d-%02d", num(d[0]), num(d[1]), num(d[2])) : s(req, "QueryDate");
		List<JsonObject> items = topLevel(s(req, "Cid"));
		items.removeIf(r -> !s(r, "PlayTime").startsWith(day));
		return obj("Result", "1", "ResList", resArray(page(items, req), "1".equals(s(req, "HasChild"))));
	}

	/** A resource as _Res with its live counts (and its child resources when asked). */
	private JsonObject res(JsonObject r, boolean children) {
		String guid = s(r, "Guid");
		JsonObject o = obj("Guid", guid, "Tp", s(r, "Tp"), "Title", s(r, "Title"), "PlayTime", s(r, "PlayTime"),
				"Duration", r.has("Duration") ? s(r, "Duration") : "0", "M3U8", s(r, "M3U8"), "Thumb", pic(r, "Thumb", guid),
				"Cid", s(r, "Cid"), "Cname", s(columns.get(s(r, "Cid")), "Cname"),
				"ReplyTimes", "" + visibleReplies(guid).size(), "AgreeTimes", "" + resAgree.getOrDefault(guid, 0));
		if (children)
			o.add("ResList", resArray(resources.values().stream().filter(k -> guid.equals(s(k, "Parent"))).collect(Collectors.toList()), false));
		return o;
	}

	private JsonArray resArray(Collection<JsonObject> items, boolean children) {
		JsonArray a = new JsonArray();
		items.forEach(r -> a.add(res(r, children)));
		return a;
	}

	private JsonObject favRes(User u, String guid, String tp) {
		if ("1".equals(tp) && !u.favourites.contains(guid))
			u.favourites.add(guid);
		else if ("2".equals(tp))
			u.favourites.remove(guid);
		return obj("IsFav", u.favourites.contains(guid) ? "1" : "0",
				"ReplyTimes", "" + visibleReplies(guid).size(), "AgreeTimes", "" + resAgree.getOrDefault(guid, 0));
	}

	private JsonObject favList(User u, JsonObject req) {
		List<JsonObject> items = new ArrayList<>();
		for (int i = u.favourites.size() - 1; i >= 0; i--)
			if (resources.containsKey(u.favourites.get(i)))
				items.add(resources.get(u.favourites.get(i)));
		return obj("Result", "1", "ResList", resArray(page(items, req), false));
	}

	private JsonObject progress(User u, String guid, String progress) {
		if (!progress.isEmpty())
			u.progress.put(guid, progress);
		return obj("Progress", u.progress.getOrDefault(guid, "0"));
	}

	// ---------------------------------------------------------------- replies

	private static final Comparator<Reply> NEWEST = Comparator.comparingInt((Reply r) -> -num(r.msgId));

	private List<Reply> visibleReplies(String guid) {
		return replies.stream().filter(r -> !r.hidden && (guid == null || guid.equals(r.guid))).sorted(NEWEST).collect(Collectors.toList());
	}

	private Reply reply(String msgId) {
		return replies.stream().filter(r -> r.msgId.equals(msgId)).findFirst().orElse(null);
	}

	/** A reply as _ReplyInfo; ReplyList is its quote chain, the oldest quoted reply first. */
	private JsonObject replyJson(Reply r) {
		JsonArray chain = new JsonArray();
		for (Reply q = reply(r.quoteId); q != null && chain.size() < 50; q = reply(q.quoteId))
			chain.add(obj("MsgID", q.msgId, "Guid", q.guid, "Content", q.content, "IP", q.ip, "AddTime", q.addTime,
					"AgreeTimes", "" + q.agreeTimes, "HeadPortrait", q.headPortrait, "QuoteID", q.quoteId));
		JsonArray ordered = new JsonArray();
		for (int i = chain.size() - 1; i >= 0; i--)
			ordered.add(chain.get(i));
		return obj("MsgID", r.msgId, "Guid", r.guid, "Content", r.content, "IP", r.ip, "AddTime", r.addTime,
				"AgreeTimes", "" + r.agreeTimes, "HeadPortrait", r.headPortrait, "QuoteID", r.quoteId, "ReplyList", ordered);
	}

	private JsonArray replyArray(List<Reply> list) {
		JsonArray a = new JsonArray();
		list.forEach(r -> a.add(replyJson(r)));
		return a;
	}

	/** Visible replies newest first; HotReplyList (most liked, at most 3) with every page (the app adds it on page 0). */
	private JsonObject replyRecord(String guid, JsonObject req) {
		List<Reply> all = visibleReplies(guid);
		List<Reply> hot = all.stream().filter(r -> r.agreeTimes > 0)
				.sorted(Comparator.comparingInt((Reply r) -> -r.agreeTimes).thenComparing(NEWEST)).limit(3).collect(Collectors.toList());
		return obj("HotReplyList", replyArray(hot), "ReplyList", replyArray(page(all, req)));
	}

	private JsonObject addReply(User u, JsonObject req) {
		Reply r = new Reply();
		r.msgId = "" + (++nextMsgId);
		r.guid = s(req, "Guid");
		r.content = s(req, "Content");
		r.quoteId = s(req, "QuoteID");
		r.addTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		r.ip = label(u);
		r.headPortrait = u.headPortrait;
		r.user = u.key;
		replies.add(r);
		return obj("Result", "1", "MsgID", r.msgId);
	}

	/** AddReply: Tp "1" likes the resource, "2" likes the reply QuoteID. */
	private JsonObject agree(String tp, String guid, String quoteId) {
		Reply r = reply(quoteId);
		if ("1".equals(tp))
			resAgree.merge(guid, 1, Integer::sum);
		else if ("2".equals(tp) && r != null)
			r.agreeTimes++;
		else
			return obj("Result", "0");
		return ok();
	}

	/** Replies across resources in the given order, each with its resource. */
	private JsonObject hotReplies(JsonObject req, Comparator<Reply> order) {
		List<Reply> all = visibleReplies(null);
		all.sort(order);
		JsonArray a = new JsonArray();
		for (Reply r : page(all, req))
			a.add(obj("ReplyInfo", replyJson(r), "ResInfo", resources.containsKey(r.guid) ? res(resources.get(r.guid), false) : obj("Guid", r.guid)));
		return obj("HotReplyList", a);
	}

	/** ShowState "2" hides the reply, anything else shows it again. */
	private JsonObject replyState(String msgId, String showState) {
		Reply r = reply(msgId);
		if (r == null)
			return obj("Result", "0");
		r.hidden = "2".equals(showState);
		return ok();
	}

	// ---------------------------------------------------------------- search, nickname, observation

	private JsonObject hotWord(User u) {
		JsonArray hot = new JsonArray(), history = new JsonArray();
		strings("HotWords").forEach(w -> hot.add(obj("HotWord", w)));
		u.searchHistory.forEach(w -> history.add(obj("KeyWord", w)));
		return obj("HotWordList", hot, "SearchList", history);
	}

	/** Tp "1" adds a keyword, "2" removes one, "3" clears the history. */
	private JsonObject searchWord(User u, String kw, String tp) {
		if ("3".equals(tp))
			u.searchHistory.clear();
		else if (!kw.isEmpty()) {
			u.searchHistory.remove(kw);
			if ("1".equals(tp))
				u.searchHistory.add(0, kw);
		}
		return ok();
	}

	private JsonObject nickname(User u, String nick) {
		for (User o : users.values())
			if (o != u && nick.equals(o.nickname))
				return obj("Result", "2");
		if (nick.isEmpty())
			return obj("Result", "0");
		u.nickname = nick;
		return ok();
	}

	private JsonObject observeKeys(User u) {
		JsonArray mine = new JsonArray(), hot = new JsonArray();
		u.keywords.forEach(k -> mine.add(obj("KeyName", k)));
		strings("ObserveHotKeys").stream().filter(k -> !u.keywords.contains(k)).forEach(k -> hot.add(obj("KeyName", k)));
		return obj("MaxNum", s(data, "MaxNum"), "Result", "1", "KeyList", mine, "HotKeyList", hot);
	}

	/** Items of the keyword (Key, or in the title) and source type (Tp "0" = all), newest first. */
	private JsonObject observeList(JsonObject req) {
		String kw = s(req, "KeyWord"), tp = s(req, "Tp");
		List<JsonObject> items = list("ObserveItems").stream()
				.filter(m -> kw.isEmpty() || kw.equals(s(m, "Key")) || s(m, "Title").contains(kw))
				.filter(m -> tp.isEmpty() || "0".equals(tp) || tp.equals(s(m, "Tp"))).sorted(LATEST).collect(Collectors.toList());
		return obj("Result", "1", "ResList", arr(page(items, req)));
	}

	// ---------------------------------------------------------------- helpers

	private static JsonObject ok() {
		return obj("Result", "1");
	}

	/** A field as a string, "" when absent, null or not a primitive. */
	static String s(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
	}

	static int num(String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** An object from key/value pairs; values are strings or JSON elements. */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			if (kv[i + 1] instanceof JsonElement)
				o.add((String) kv[i], (JsonElement) kv[i + 1]);
			else
				o.addProperty((String) kv[i], (String) kv[i + 1]);
		}
		return o;
	}

	private static JsonArray arr(Collection<JsonObject> items) {
		JsonArray a = new JsonArray();
		items.forEach(a::add);
		return a;
	}

	/** Page PIndex (0-based) of PSize items (10 by default). */
	private static <T> List<T> page(List<T> items, JsonObject req) {
		int size = num(s(req, "PSize")) > 0 ? num(s(req, "PSize")) : 10, from = Math.max(0, num(s(req, "PIndex"))) * size;
		return from >= items.size() ? new ArrayList<>() : new ArrayList<>(items.subList(from, Math.min(items.size(), from + size)));
	}

	private static List<String> split(String csv) {
		return Arrays.stream(csv.split(",")).map(String::trim).filter(x -> !x.isEmpty()).distinct().collect(Collectors.toList());
	}

	private static List<JsonObject> objects(JsonArray a) {
		List<JsonObject> l = new ArrayList<>();
		a.forEach(e -> l.add(e.getAsJsonObject()));
		return l;
	}

	private List<JsonObject> list(String key) {
		return objects(data.getAsJsonArray(key));
	}

	private List<String> strings(String key) {
		List<String> l = new ArrayList<>();
		data.getAsJsonArray(key).forEach(e -> l.add(e.getAsString()));
		return l;
	}

	/** The object's image field, or a generated picture named after it. */
	private String pic(JsonObject o, String field, String name) {
		return o.has(field) ? s(o, field) : imgBase + name + ".png";
	}

	/** Copies of the objects with the image field filled in. */
	private JsonArray withImages(List<JsonObject> items, String field, Function<JsonObject, String> name) {
		JsonArray a = new JsonArray();
		for (JsonObject o : items) {
			JsonObject c = o.deepCopy();
			c.addProperty(field, pic(o, field, name.apply(o)));
			a.add(c);
		}
		return a;
	}
}
