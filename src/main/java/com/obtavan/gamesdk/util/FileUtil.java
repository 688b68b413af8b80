/*
 * Persists chat messages and message-link lists as JSON array text in cache files whose paths come
 * from Config. readFile and writerFile do all file access and are synchronized on the class.
 * Appends work on the raw text: the closing bracket is cut off and ",item]" is added. fixMsgLink
 * merges entries that share a userid. saveMsgLinks rewrites the file and stores the total link
 * count through SPUtil under "qt_m_link_n". updateMsgLink calls fixMsgLink first, so the list it
 * edits holds one entry per userid.
 */
package com.obtavan.gamesdk.util;

import android.content.Context;

import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.model.MsgLinkModel;
import com.obtavan.gamesdk.model.PushMsgModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUtil {
	private static final String TAG = FileUtil.class.getName();

	/**
	 * Null content writes nothing and counts as success; otherwise parent directories are created
	 * and the file is overwritten, not appended.
	 */
	public synchronized static boolean writerFile(String path, String content) {
		if (content == null) {
			return true;
		}
		FileWriter writer = null;
		try {
			File file = new File(path);
			file.getParentFile().mkdirs();
			writer = new FileWriter(file);
			writer.write(content);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
				return true;
			} catch (Exception e) {
				LogDebugger.error(TAG, "put " + e.toString());
			}

		}

		return false;
	}

	/**
	 * A missing file or a read error gives an empty string, never null.
	 */
	public synchronized static String readFile(String path) {
		File file = new File(path);
		String content = "";
		if (file.exists()) {
			FileInputStream fin = null;
			try {

				fin = new FileInputStream(file);
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len;
				while ((len = fin.read(buffer)) != -1) {

					bytes.write(buffer, 0, len);
				}
				// decoded whole, so no character is split between two reads
				content = org.apache.http.util.EncodingUtils
						.getString(bytes.toByteArray(), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				content = "";
			} finally {
				if (fin != null) {
					try {
						fin.close();
					} catch (Exception e) {
						LogDebugger.error(TAG, "get " + e.toString());
					}

				}
			}
		}
		return content;
	}

	public static boolean saveChatMsg(ArrayList<PushMsgModel> modelList,
			String pname, String uid, String fromid) {
		if (modelList != null && uid != null && fromid != null) {
			try {
				// The array text is built by hand, and every field is stored as a string, so a
				// null field becomes the text "null".
				String content = "[";
				for (int i = 0; i < modelList.size(); i++) {
					if (i != 0) {
						content += ",";
					}
					PushMsgModel model = modelList.get(i);
					JSONObject json = new JSONObject();
					json.put("fromid", model.getFromid() + "");
					json.put("c", model.getC() + "");
					json.put("time", model.getTime() + "");
					content += json.toString();
				}
				content += "]";
				// Replaces the whole cache for this pname, uid and fromid with the given list.
				writerFile(Config.getChatCacheFileName(pname, uid, fromid),
						content);

				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public static boolean addChatMsg(PushMsgModel model, String uid,
			String fromid) {
		if (model != null && uid != null && fromid != null) {
			try {

				JSONObject json = new JSONObject();
				json.put("fromid", model.getFromid() + "");
				json.put("c", model.getC() + "");
				json.put("time", model.getTime() + "");

				// The path uses the model's own pname, while saveChatMsg takes pname as an
				// argument.
				String path = Config.getChatCacheFileName(model.getPname(), uid,
						fromid);
				String ms = json.toString();
				String content = FileUtil.readFile(path);

				// Length above 2 needs at least one element between the brackets; "[]", empty text
				// or anything else is replaced by a new one-element array.
				if (content != null && content.length() > 2
						&& content.startsWith("[") && content.endsWith("]")) {
					// Example: "[{a}]" becomes "[{a}," + ms + "]".
					content = content.substring(0, content.length() - 1) + ","
							+ ms + "]";
				} else {
					content = "[" + ms + "]";
				}
				writerFile(path, content);

				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public static boolean addMsgLink(MsgLinkModel model, String uid,
			String fromid) {
		if (model != null && fromid != null) {
			try {
				String ms = ObjectMapper.bindJson(model);

				String path = Config.getMsgLinksCacheFileName(uid, fromid);

				String content = FileUtil.readFile(path);

				if (content != null && content.length() > 2
						&& content.startsWith("[") && content.endsWith("]")) {
					content = content.substring(0, content.length() - 1) + ","
							+ ms + "]";
				} else {
					content = "[" + ms + "]";
				}
				writerFile(path, content);

				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Collapses entries with the same userid into one. The later entry is kept, its empty icon_url
	 * and title are filled from the earlier entry, and the num values are summed; a null userid
	 * throws, which is caught, so nothing is saved and false is returned.
	 */
	public static boolean fixMsgLink(Context context, String uid, String fromid) {

		if (uid != null && fromid != null) {
			try {
				String mstr = FileUtil.readFile(Config.getMsgLinksCacheFileName(
						uid, fromid));
				ArrayList<MsgLinkModel> modelList = (ArrayList<MsgLinkModel>) JsonUtils
						.bindDataList(mstr, MsgLinkModel.class);
				ArrayList<MsgLinkModel> newList = new ArrayList<MsgLinkModel>(1);
				if (modelList != null && modelList.size() > 0) {
					for (int i = 0; i < modelList.size(); i++) {
						MsgLinkModel model = modelList.get(i);
						String userid = model.getUserid();
						boolean exist = false;
						for (int j = 0; j < newList.size() && !exist; j++) {
							MsgLinkModel newModel = newList.get(j);
							if (userid.equals(newModel.getUserid())) {

								exist = true;
								String icon_url = newModel.getIcon_url();
								if (StringUtils.isNull(model.getIcon_url())
										&& !StringUtils.isNull(icon_url)) {
									model.setIcon_url(icon_url);
								}

								String title = newModel.getTitle();
								if (StringUtils.isNull(model.getTitle())
										&& !StringUtils.isNull(title)) {
									model.setTitle(title);
								}
								// Example: an earlier num "3" and a later num "2" give "5"; a
								// missing earlier num counts as 0, and a missing or unparsable
								// later num counts as 1.
								int num = StringUtils.str2Int(
										newModel.getNum(), 0);
								int newNum = StringUtils.str2Int(
										model.getNum(), 1);

								model.setNum((num + newNum) + "");
								newList.set(j, model);
							}
						}
						if (!exist) {
							newList.add(model);
						}

					}
				}

				// Saves even when the file was empty or unreadable, which leaves "[]" and a count
				// of 0.
				saveMsgLinks(context, uid, fromid, newList);

				return true;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public static boolean updateMsgLink(Context context, MsgLinkModel model,
			String uid, String fromid) {
		if (uid != null && fromid != null && model != null) {
			try {
				// Merging first leaves at most one entry per userid, so the loop below replaces a
				// single match.
				if (fixMsgLink(context, uid, fromid)) {
					String mstr = FileUtil.readFile(Config.getMsgLinksCacheFileName(
							uid, fromid));
					String userid = model.getUserid();
					ArrayList<MsgLinkModel> modelList = (ArrayList<MsgLinkModel>) JsonUtils
							.bindDataList(mstr, MsgLinkModel.class);
					boolean exist = false;
					if (modelList != null && modelList.size() > 0) {
						for (int i = 0; i < modelList.size() && !exist; i++) {
							MsgLinkModel model2 = modelList.get(i);
							if (userid.equals(model2.getUserid())) {
								String icon_url = model2.getIcon_url();
								if (StringUtils.isNull(model.getIcon_url())
										&& !StringUtils.isNull(icon_url)) {
									model.setIcon_url(icon_url);
								}
								String title = model2.getTitle();
								if (StringUtils.isNull(model.getTitle())
										&& !StringUtils.isNull(title)) {
									model.setTitle(title);
								}
								// The incoming model replaces the stored entry, including its num;
								// unlike fixMsgLink, counts are not added here.
								modelList.set(i, model);
								exist = true;
							}
						}
					}
					if (!exist) {
						if (modelList == null) {
							modelList = new ArrayList<MsgLinkModel>(1);
						}
						modelList.add(model);
					}
					saveMsgLinks(context, uid, fromid, modelList);
				}

				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public static boolean saveMsgLinks(Context context, String uid,
			String fromid, ArrayList<MsgLinkModel> modelList) {
		if (uid != null && fromid != null && modelList != null) {
			String path = Config.getMsgLinksCacheFileName(uid, fromid);
			String content = "[";
			int num = 0;
			for (int i = 0; i < modelList.size(); i++) {
				if (i != 0) {
					content += ",";
				}
				MsgLinkModel model = modelList.get(i);

				content += ObjectMapper.bindJson(model);

				// A num that is missing or not numeric adds 0 to the total.
				num += StringUtils.str2Int(model.getNum(), 0);

			}
			content += "]";
			// The total across all links is stored before the file is written.
			SPUtil.setSP(context, "qt_m_link_n", num);
			writerFile(path, content);

			return true;
		}
		return false;
	}

	/**
	 * Picks the unit by thresholds of 1024, 1024² and 1024³; for example, 1536 gives "1.50K", and
	 * 0 gives ".00B" because "#.00" prints no integer digit for values below 1.
	 */
	public static String FormetFileSize(long fileSize) {
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileSize < 1024) {
			fileSizeString = df.format((double) fileSize) + "B";
		} else if (fileSize < 1048576) {
			fileSizeString = df.format((double) fileSize / 1024) + "K";
		} else if (fileSize < 1073741824) {
			fileSizeString = df.format((double) fileSize / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileSize / 1073741824) + "G";
		}
		return fileSizeString;
	}
}
