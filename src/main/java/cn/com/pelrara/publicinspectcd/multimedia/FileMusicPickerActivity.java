/*
 * Fills the picker with sound files found by walking external storage when it is mounted, and with
 * nothing otherwise. The walk skips any name starting with a dot and matches file names
 * case-insensitively against the suffix list, so A.MP3 counts.
 */
package cn.com.pelrara.publicinspectcd.multimedia;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 从存储卡中选择声音文件 (按扩展名查找).
 */
public class FileMusicPickerActivity extends MusicPickerActivity {

	private static final String[] SOUND_SUFFIXES = {".mp3", ".amr", ".wav", ".m4a", ".aac", ".ogg"};
	/** 查找的目录层数 */
	private static final int MAX_DEPTH = 5;

	@Override
	protected List<String> findSounds() {
		List<String> list = new ArrayList<String>();
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			find(Environment.getExternalStorageDirectory(), 0, list);
		}
		return list;
	}

	private void find(File dir, int depth, List<String> list) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.getName().startsWith(".")) {
				continue;
			}
			if (f.isDirectory()) {
				// The root is depth 0, so files down to five folder levels below it are found and
				// deeper ones are not.
				if (depth < MAX_DEPTH) {
					find(f, depth + 1, list);
				}
			} else if (isSound(f.getName())) {
				list.add(f.getAbsolutePath());
			}
		}
	}

	private static boolean isSound(String name) {
		String lower = name.toLowerCase();
		for (String suffix : SOUND_SUFFIXES) {
			if (lower.endsWith(suffix)) {
				return true;
			}
		}
		return false;
	}
}
