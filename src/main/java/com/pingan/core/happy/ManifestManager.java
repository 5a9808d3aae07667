/*
 * Turns a JSON manifest into a flat list of file descriptors. getFileList reads rootpath and the
 * wwwroot tree, and forEachFile walks that tree depth-first, recursing into folder nodes and
 * adding one map per file. Each map holds the download URL, the relative path, lastModified, the
 * given version, and state and action fixed at "0". Any name or root name with a ".." segment is
 * rejected, and a JSON error stops the walk but still returns the entries collected so far.
 */
package com.pingan.core.happy;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.pingan.core.happy.http.HttpHelper;
import com.pingan.core.happy.http.util.FileUtil;
import com.pingan.core.happy.log.PALog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManifestManager {
	public static final String TAG = ManifestManager.class.getSimpleName();
	private static ManifestManager instance;

	private ManifestManager() {
	}

	public static ManifestManager getInstance() {
		if (instance == null) {
			instance = new ManifestManager();
		}
		return instance;
	}

	public void loadManifest() {
	}

	/**
	 * 获取manifest中，文件的list
	 * 
	 * @param manifestStr
	 * @param rsaVersion
	 * @param siteHost
	 * @return
	 */
	public List<HashMap<String, String>> getFileList(String manifestStr,
			String rsaVersion, String siteHost) {

		if (manifestStr == null)
			return null;

		List<HashMap<String, String>> fileList = new ArrayList<HashMap<String, String>>();

		try {
			JSONObject manifest = NBSJSONObjectInstrumentation.init(manifestStr);
			String rootPath = manifest.optString("rootpath"); // 根路径
			int rootNameIndex = rootPath.lastIndexOf("/"); // 获取最后/的位置
			String rootName; // 根名称
			// rootName keeps the leading slash: "a/b/www" gives "/www", and a path without a slash
			// is used whole.
			if (rootNameIndex == -1) { // 1.如果没找到
				rootName = rootPath;
			} else { // 2.如果找到
				rootName = rootPath.substring(rootNameIndex);
			}

			PALog.d(TAG, "rootpath=" + rootPath + " rootname=" + rootName + " version=" + rsaVersion);

			// A root with ".." returns an empty list, whereas a null manifestStr returns null.
			if (containsParentSegment(rootName)) {
				PALog.w(TAG, "无效的根路径：" + rootPath);
				return fileList;
			}

			// getJSONArray throws if wwwroot is missing; the catch then returns the empty list.
			JSONArray wwwroot = manifest
					.getJSONArray("wwwroot");
			// 子节点依次遍历
			forEachFile(wwwroot, rootName, rsaVersion, siteHost, fileList);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return fileList;
	}

	/**
	 * 
	 * 
	 * @param jsonArray
	 * @param relatePath
	 *            相对路径
	 * @param version
	 * @param siteHost
	 * @param fileList
	 * @throws JSONException
	 */
	private void forEachFile(JSONArray jsonArray, String relatePath,
			String version, String siteHost, List<HashMap<String, String>> fileList)
			throws JSONException {
		// 子节点依次遍历
		for (int i = 0, len = jsonArray.length(); i < len; i++) {

			JSONObject wwwSubRoot = jsonArray.getJSONObject(i);

			// 是否文件夹标记
			boolean isFolderBoo = "1".equals(wwwSubRoot.optString("folder", "0"));

			String name = wwwSubRoot.optString("name",
					"");

			// 不允许包含上级目录的名称
			if (containsParentSegment(name)) {
				PALog.w(TAG, "无效的文件名称：" + name);
				continue;
			}

			// 增加最后修改时间
			String lastModified = wwwSubRoot.optString("lastModified", "");

			// 拼接相对路径
			String filePath = FileUtil.splitJointPath(relatePath, name);

			// 得到链接地址
			String httpUrl = FileUtil.splitJointPath(siteHost, filePath);

			// 以"/"开头的名称，相对于host路径
			if (name.startsWith("/")) {
				String siteRoot = HttpHelper.getHostFromUrl(siteHost);
				httpUrl = FileUtil.splitJointPath(siteRoot, name);
				PALog.w(TAG, "相对host路径的文件：" + httpUrl);
			}

			// 是否为文件夹
			if (isFolderBoo) {
				// A folder without a children array throws here, which ends the whole walk, not
				// just this branch.
				JSONArray childArr = wwwSubRoot
						.getJSONArray("children");
				// 子节点依次递归遍历
				forEachFile(childArr, filePath, version, siteHost, fileList);
			} else {
				// 文件类型的节点，转为Map，并加入列表
				HashMap<String, String> fileJsonArray = new HashMap<String, String>();
				fileJsonArray.put("url", httpUrl);
				fileJsonArray.put("path", filePath);
				// This is always "0" because folder nodes never reach this branch.
				fileJsonArray.put("isFolder", isFolderBoo ? "1"
						: "0");
				fileJsonArray.put("lastModified", lastModified);
				fileJsonArray.put("state", "0");
				fileJsonArray.put("version", version);
				fileJsonArray.put("action", "0");
				fileList.add(fileJsonArray);
			}
		}
	}

	/**
	 * Splits on both slash and backslash and trims each segment, so "a/ ../b" and "a\..\b" match
	 * but "..." and "..x" do not. A null path counts as clean.
	 */
	private static boolean containsParentSegment(String path) {
		if (path == null) {
			return false;
		}
		for (String segment : path.split("[/\\\\]")) {
			if ("..".equals(segment.trim())) {
				return true;
			}
		}
		return false;
	}

}
