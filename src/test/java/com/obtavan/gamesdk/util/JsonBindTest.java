/*
 * Pins the conversions that callers of JsonUtils rely on: typed binding into PKResultModel, list
 * binding, and bindDataToModel's map, including one read back from a file. Each assert fixes one
 * rule, so a change to the binding shows up as a specific failure.
 */
package com.obtavan.gamesdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obtavan.gamesdk.model.PKResultModel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * JsonUtils/ObjectMapper: JSON objects and arrays bound to a model, and the
 * {"err","msg","data"} envelope of every reply bound to a map, also as read back from a cache file.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonBindTest {

	@Test
	public void bindsObjectAndArrayToModel() {
		// A number is bound as its text and an array as its raw JSON text. An unknown key is
		// ignored, and a field missing from the JSON reads as an empty string, not null.
		PKResultModel m = (PKResultModel) JsonUtils.bindData(
				"{\"pkid\":\"5\",\"cscore\":120,\"pkdesc\":[1,2],\"unknown\":\"x\"}", PKResultModel.class);
		assertEquals("5", m.getPkid());
		assertEquals("120", m.getCscore());
		assertEquals("[1,2]", m.getPkdesc());
		assertEquals("", m.getRid());

		List list = JsonUtils.bindDataList("[{\"pkid\":\"1\"},{\"pkid\":\"2\",\"restxt\":\"胜\"}]", PKResultModel.class);
		assertEquals(2, list.size());
		assertEquals("1", ((PKResultModel) list.get(0)).getPkid());
		assertEquals("胜", ((PKResultModel) list.get(1)).getRestxt());
	}

	@Test
	public void envelopeToMap() {
		Map ok = JsonUtils.bindDataToModel("{\"err\":\"0\",\"msg\":\"\",\"data\":{\"a\":\"1\"}}");
		// The envelope's err comes back under the key code, and data stays JSON text to be read
		// with getValue.
		assertEquals("0", ok.get("code"));
		assertEquals("", ok.get("msg"));
		assertEquals("1", JsonUtils.getValue((String) ok.get("data"), "a"));

		// An error reply may carry its text as message instead of msg, and either way it lands
		// under msg.
		Map bad = JsonUtils.bindDataToModel("{\"err\":\"1001\",\"message\":\"bad token\",\"data\":\"\"}");
		assertEquals("1001", bad.get("code"));
		assertEquals("bad token", bad.get("msg"));

		// a reply without data, or not JSON, is rejected
		assertNull(JsonUtils.bindDataToModel("{\"err\":\"0\",\"msg\":\"\"}"));
		assertNull(JsonUtils.bindDataToModel("<html></html>"));
	}

	/** A reply cached to a file, read back past its first kilobyte, binds with its text whole. */
	@Test
	public void cachedReplyReadsBackWhole() throws Exception {
		// 400 of these characters take 3 UTF-8 bytes each, 1200 bytes in all. The text therefore
		// runs past the first kilobyte, where a read could split a character.
		String text = new String(new char[400]).replace('\0', '你');
		File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qt_reply");
		Files.write(cache.toPath(), ("{\"err\":\"0\",\"msg\":\"\",\"data\":{\"a\":\"" + text + "\"}}")
				.getBytes(StandardCharsets.UTF_8));
		Map cached = JsonUtils.bindDataToModel(FileUtil.readFile(cache.getPath()));
		assertEquals(text, JsonUtils.getValue((String) cached.get("data"), "a"));
	}
}
