/*
 * Image and media-library helpers: resizing photos to a bounded size, stamping configured
 * watermark text onto a photo in place, building event folder paths, and adding or removing files
 * in the Android media store. Every method is static. Those that touch resources, the content
 * resolver or broadcasts go through the shared mediaContext, which has to be assigned before they
 * run. doWatermark falls back on resizePic when a full decode runs out of memory, and it uses
 * calWidthHeight, whose line-splitting rule matches its own drawing loop, to size the text block.
 * insertMediaIntoSystem and deleteMediaFromSystem choose their table through getUri, and inserts
 * can ask for a rescan through refreshMediaFile.
 */
package cn.com.pelrara.publicinspectcd.multimedia;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.TypeConvert;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.constance.Directory;
import cn.com.pelrara.publicinspectcd.util.constance.Format;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @desc 提供一些多媒体工具
 */
public class MultimediaTools {

	private static final String TAG = "[MultimediaTools]";

	/**
	 * Shared by getDrawable, refreshMediaFile and the insert and delete methods; it must be set
	 * before any of them is called.
	 */
	public static Context mediaContext;

	/**
	 * 从资源中获取图片
	 * @param id
	 * @return
	 */
	public static Drawable getDrawable(int id) {
		// Returns null when the id has no resource because NotFoundException is swallowed; a null
		// mediaContext is not caught here.
		Drawable mDrawable = null;
		try {
			mDrawable = mediaContext.getResources().getDrawable(id);
		} catch (Resources.NotFoundException e) {
		}
		return mDrawable;
	}

	/***
	 * resize图片的大小，宽和高中较大值调整为toSize, 另一个按照原比例调整，文件保存在distFilePath
	 * @param srcFilePath
	 * @param toSize
	 */
	public static boolean resizePic(String srcFilePath, String distFilePath, int toSize) {

		boolean isSuc = false;
		// A missing source returns false before any decoding is attempted.
		if (!new File(srcFilePath).exists()) {
			Logger.debug(TAG, "[resizePic]图片[" + srcFilePath + "]不存在");
			return false;
		}

		// Sizing is delegated to the two-argument overload; its null means the decode failed or
		// memory ran out.
		Bitmap bm = resizePic(srcFilePath, toSize);
		if (bm == null) {
			return false;
		}

		File distFile = null;
        int compressQuality4Resize = 80;
		FileOutputStream out = null;
		try {
			distFile = new File(distFilePath);
			out = new FileOutputStream(distFile);
			// The result is compress's own return value: JPEG at quality 80, overwriting any
			// existing file at distFilePath.
			isSuc = bm.compress(Bitmap.CompressFormat.JPEG, compressQuality4Resize, out);
			Logger.debug(TAG, "[resizePic]调整后图片大小为" + (distFile.length() / 1024) + "KB");
		} catch (Exception e) {
			Logger.error(TAG, "[resizePic]保存调整大小后的图片失败, srcFilePath=" + srcFilePath + "; distFilePath=" + distFilePath, e);
			isSuc = false;
		} finally {
			// Closing in finally releases the stream on success and on failure.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return isSuc;
	}

	/***
	 * resize图片的大小，宽和高中较大值调整为toSize
	 * @param srcFilePath
	 * @param toSize
	 * @return
	 */
	public static Bitmap resizePic(String srcFilePath, int toSize) {
		Bitmap bm = null;
		try {
			// 取得原图片大小
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// 如果 inJustDecodeBounds 设为 true, decoder将返回null(no bitmap)但是 out* 字段仍然被设置
			// 也就是说, 我们可以读取图片的边框, type, 大小信息而不真正为他分配空间.
			opts.inJustDecodeBounds = true;
			// The bounds-only decode allocates no pixels but gives the source size needed for the
			// ratio.
			BitmapFactory.decodeFile(srcFilePath, opts);
			int srcWidth = opts.outWidth;
			int srcHeight = opts.outHeight;
			opts.inJustDecodeBounds = false;

			// 计算缩放的比例
			int dwidth, dheight; // 目标宽和高
			int scale; // 缩小的比例，扩大10倍的精度
			// The longer side becomes toSize, the other is scaled by integer division and bumped
			// to an even number; a square image takes the else branch. Example 4000x2999, toSize
			// 1000: dheight = 749, bumped to 750, dwidth = 1000, scale = 40.
			if (srcWidth > srcHeight) {
				dheight = (toSize * srcHeight / srcWidth);
				dwidth = toSize;
				if (dheight % 2 != 0)
					dheight++;
				// scale holds the ratio times ten, so dividing by ten later truncates it; a toSize
				// of 0 throws ArithmeticException, which the outer catch turns into null.
				scale = srcWidth * 10 / toSize;
			} else {
				dwidth = (toSize * srcWidth / srcHeight);
				dheight = toSize;
				if (dwidth % 2 != 0)
					dwidth++;
				scale = srcHeight * 10 / toSize;
			}

			// In the example, inSampleSize 4 decodes about 1000x750 directly, and any excess over
			// the target is trimmed by createScaledBitmap.
			opts.inSampleSize = scale / 10;
			FileInputStream fiStream = new FileInputStream(srcFilePath);
			try {
				// A null decode makes bm.getWidth() throw something other than OutOfMemoryError,
				// so it passes to the outer catch and the method returns null.
				bm = BitmapFactory.decodeStream(fiStream, null, opts);
				// 若解码后的图片仍大于目标宽高，则再缩放
				if (bm.getWidth() > dwidth || bm.getHeight() > dheight) {
					bm = Bitmap.createScaledBitmap(bm, dwidth, dheight, true);
				}
				Logger.debug(TAG, "[resizePic]调整后图片大小为width=" + bm.getWidth() + "; height=" + bm.getHeight());
			} catch (OutOfMemoryError e) { 
				Logger.error(TAG, "[resizePic]内存溢出，将使用默认大小[640]来调整图片，调整后的宽高将<=640。");			
				if (bm != null) {
					bm.recycle();
				}
				
				// This fallback ignores toSize and aims at 640 on the longer side: for 4000
				// pixels, 4000 / 640 = 6, then bumped to 7 as the sample size.
				int maxSize = (srcWidth > srcHeight) ? srcWidth : srcHeight;
				scale = maxSize / 640;
				if (scale % 10 != 0) {
					scale++;
				}
				opts.inSampleSize = scale;
				
				try {
					// This decodes from the path again and does not scale to dwidth/dheight, so
					// the result is only subsampled.
					bm = BitmapFactory.decodeFile(srcFilePath, opts);
				} catch (OutOfMemoryError e1) {
					Logger.error(TAG, "[resizePic]内存溢出，原始图片 srcFilePath=" + srcFilePath + "太大。");
					bm = null;
				}
			} finally {
				try {
					// The stream is closed on every path, including the out-of-memory fallback.
					fiStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			Logger.error(TAG, "[resizePic]调整图片大小失败, srcFilePath=" + srcFilePath + "; toSize=" + toSize, e);
			bm = null;
		}

		return bm;
	}

	/**
	 * 获取到图片的大小
	 * @param srcFilePath
	 * @return int[0]-->width, int[1]-->height; 如果error的话，返回null
	 */
	public static int[] getPicSize(String srcFilePath) {

		int[] wh = null;
		try {
			wh = new int[2];
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Only bounds are decoded; the array is returned whenever no exception is thrown,
			// holding whatever the decoder wrote to its out fields.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(srcFilePath, opts);
			wh[0] = opts.outWidth;
			wh[1] = opts.outHeight;
		} catch (Exception e) {
			wh = null;
		}
		return wh;
	}

	/**
	 * 在拍照的照片上增加水印
	 * @param sourceFile  照片的路径
	 * @return  true->执行成功; false->执行失败
	 */
	@SuppressWarnings("deprecation")
	public static boolean doWatermark(String sourceFile) {

		String INFO_TAG = "[doWatermark]";

		// A setting of "no", in any case, skips the work and reports success with the file
		// untouched.
		if ("no".equalsIgnoreCase(SysConfig.getPhotoWaterMark())) {
			return true; // 不需要增加水印
		}
		Logger.debug(TAG, INFO_TAG + "begin: " + sourceFile);
		boolean result = false;
		Bitmap bitmap = null;
		Bitmap bitmapcanvas = null;
		File sf = null;
		File df = null;
		try {

			sf = new File(sourceFile);
			// A missing file returns false; the finally block still runs, with both bitmaps still
			// null.
			if (!sf.exists())
				return result;

			Logger.debug(TAG, INFO_TAG + "增加水印前，图片大小为" + (sf.length() / 1024) + "KB");

			// 格式化时间
			SimpleDateFormat sdf = new SimpleDateFormat(Format.DATA_FORMAT_YMDHMS_EN.toString());
			String dateString = sdf.format(new Date());

			// 根据厂商的配置，更换日期
			// 获取厂商配置的水印字符串
			String waterMark = SysConfig.getPhotoWaterMark();
			// 如果厂商配置了Paint的设置，则获取之
			String paintStr[] = null;
			// Paint settings come before "*#*", split on "$", and the text follows. Example
			// "serif$bold$#FF0000$30$#000000$rightbottom*#*date" gives six paint parts and the
			// text "date".
			if (waterMark.contains("*#*")) { // Paint的字符和文本的通过*#*分割
				paintStr = waterMark.substring(0, waterMark.indexOf("*#*")).split("\\$");
				waterMark = waterMark.substring(waterMark.indexOf("*#*") + 3);
			}
			// 确定替换宏
			if (waterMark.contains("date")) {
				// Every occurrence of "date" is replaced by the current time.
				waterMark = waterMark.replace("date", dateString);
			} else if (waterMark.contains("pic")) {
				// 猜测厂商配置表示放置图片,暂时无法实现
			}

			// 增加对背景色在对齐方式的支持
			// 画笔初始化
			Paint p = null;
			Paint backgroundP = null; // 水印背景色画笔
			String align = null; // 水印位置
			// Fewer than four parts leave p null so the defaults below apply; parts five and six
			// are an optional background colour and alignment.
			if (paintStr != null && paintStr.length >= 4) { // Paint最少要有字体、粗细、颜色、大小这四个部分
				try {
					p = new Paint();
					// 字体
					Typeface font = Typeface.create(paintStr[0], "bold".equalsIgnoreCase(paintStr[1]) ? Typeface.BOLD : Typeface.NORMAL); // 字体样式

					p.setTypeface(font);
					try {
						// An unparseable colour falls back to white; an unparseable background
						// falls back to blue.
						p.setColor(Color.parseColor(paintStr[2])); // 颜色
					} catch (Exception e) {
						p.setColor(Color.WHITE); 
					}
					
					p.setTextSize(TypeConvert.parseInt(paintStr[3], 25)); // 字体大小
				} catch (Exception e) {
					// Any other failure drops the configured paint in favour of the default, while
					// background and alignment are still read.
					Logger.error(TAG, INFO_TAG + "加载配置失败" + paintStr.toString(), e);
					p = null;
				}
				// 背景色
				if (paintStr.length >= 5 && paintStr[4] != null && !"".equals(paintStr[4])) {
					backgroundP = new Paint();
					try {
						backgroundP.setColor(Color.parseColor(paintStr[4]));
					} catch (Exception e) {
						backgroundP.setColor(Color.BLUE); 
					}
				}
				// 水印位置
				if (paintStr.length >= 6 && paintStr[5] != null && !"".equals(paintStr[5])) {
					align = paintStr[5];
				}
			}

			// Default paint, used when nothing was configured or the configured one failed: bold,
			// yellow, size 25.
			if (p == null) {
				p = new Paint();
				// 字体
				Typeface font = Typeface.create("黑体", Typeface.BOLD); // 字体样式 粗体
				p.setTypeface(font);
				p.setColor(Color.YELLOW); // 颜色
				p.setTextSize(25); // 字体大小
			}

			int compressQuality4WaterMark = 80;
			// 调整图片大小
			int toSize = SysConfig.getPhotoWidtHeigth();
			try {
				// A full-size decode comes first; on out-of-memory the image is replaced by
				// resizePic output at the configured size, so the saved photo ends up smaller. A
				// null decode makes getWidth throw, and the outer catch returns false.
				bitmap = BitmapFactory.decodeFile(sourceFile);
				bitmapcanvas = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError ex) {
				Logger.debug(TAG, INFO_TAG + "内存溢出[sourceFile=" + sourceFile + "], 缩小图片为." + toSize);
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;
				}
				bitmap = MultimediaTools.resizePic(sourceFile, toSize);
				bitmapcanvas = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			}
			if (bitmapcanvas == null) {
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;
				}
				bitmap = MultimediaTools.resizePic(sourceFile, toSize);
				bitmapcanvas = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			}

			Canvas canvas = new Canvas(bitmapcanvas);
			// The photo is drawn first so the text and background overlay it.
			canvas.drawBitmap(bitmap, 0, 0, null);

			// 计算行高
			Paint.FontMetricsInt fm = p.getFontMetricsInt();
			// rowheight spans the whole font extent; starting the first baseline at rowheight
			// leaves room for the glyphs above it.
			int rowheight = (fm.bottom - fm.top);
			// 行数
			int numOfLine = 0;
			int startY = rowheight; // y坐标
			int startX = 0; // x坐标
			// 每行限制的字符串数
			int numOfChar = p.breakText(waterMark, true, bitmap.getWidth(), null);
			int idx = waterMark.indexOf("\n");
			int rowSpaceInPix = 5; // 行与行之间的间隙(px)
			// 显示文字的宽和高
			int[] wh = null;

			// 如果有背景色或者对齐方式设置，则计算宽和高
			if ((align != null && !"".equals(align)) || backgroundP != null) {
				// The text block is measured only when alignment or a background needs its size.
				wh = calWidthHeight(waterMark, p, rowSpaceInPix, bitmap.getWidth());

				// 对水印的对齐方式进行确认
				if (align != null && !"".equals(align) && !"lefttop".equalsIgnoreCase(align)) {
					// x
					if (align.toUpperCase().startsWith("right".toUpperCase())) {
						startX = bitmap.getWidth() - wh[0];
					} else if (align.toUpperCase().startsWith("center".toUpperCase())) {
						startX = (bitmap.getWidth() - wh[0]) / 2;
					}
					// y
					if (align.toUpperCase().endsWith("bottom".toUpperCase())) {
						startY = bitmap.getHeight() - wh[1] + rowheight / 2;
					} else if (align.toUpperCase().endsWith("center".toUpperCase())) {
						startY = (bitmap.getHeight() - wh[1]) / 2 + rowheight / 2;
					}
					
					// A block larger than the image is clamped to start at the edge.
					if (startX < 0) {
						startX = 0;
					}
					if (startY < 0) {
						startY = 0;
					}
				}

				if (backgroundP != null) {
					backgroundP.setStyle(Paint.Style.FILL);
					// The rectangle's top sits one row height above the first baseline so it
					// covers the first line's glyphs.
					canvas.drawRect(new Rect(startX, startY - rowheight, startX + wh[0], startY - rowheight / 2 + wh[1]), backgroundP);
				}
			}
			// 循环画图片
			while (numOfChar < waterMark.length() || idx >= 0) {
				String temp = "";
				if (idx >= 0 && numOfChar > idx) {
					temp = waterMark.substring(0, idx);
					waterMark = waterMark.substring(idx + 1);
				} else {
					temp = waterMark.substring(0, numOfChar);
					waterMark = waterMark.substring(numOfChar);
				}
				// Lines are spaced rowheight plus 5 pixels apart.
				canvas.drawText(temp, startX, startY + numOfLine * (rowheight + rowSpaceInPix), p);
				numOfLine++;
				numOfChar = p.breakText(waterMark, true, bitmap.getWidth(), null);
				idx = waterMark.indexOf("\n");
			}

			// Whatever text is left after the loop is drawn as the last line.
			if (waterMark.length() > 0) {
				canvas.drawText(waterMark, startX, startY + numOfLine * (rowheight + rowSpaceInPix), p);
			}

			// The watermarked image is written to a temporary file first, then replaces the source
			// at the same path, re-encoded as JPEG at quality 80.
			df = new File(sourceFile + ".tmp");
			df.createNewFile();

			FileOutputStream os = new FileOutputStream(df);
			BufferedOutputStream bos = new BufferedOutputStream(os, 8192);
			boolean written = false;
			try {
				written = bitmapcanvas.compress(Bitmap.CompressFormat.JPEG, compressQuality4WaterMark, bos);
				bos.flush();
			} finally {
				bos.close();
			}
			// A failed encode deletes the temporary file and returns false, leaving the source
			// intact.
			if (!written) {
				df.delete();
				return result;
			}
			// The source is deleted before the rename, so when renameTo fails the method returns
			// false and the image remains only under the .tmp name.
			sf.delete();
			if (!df.renameTo(sf)) {
				return result;
			}
			Logger.debug(TAG, INFO_TAG + "增加水印完成，图片大小为" + (sf.length() / 1024) + "KB");
			result = true;
		} catch (Exception ex) {
			Logger.error(TAG, INFO_TAG + " " + ex.getMessage());
			// On any exception the temporary file is removed.
			if (df != null) {
				df.delete();
			}
		} finally {
			// Both bitmaps are recycled on every exit, including the early returns inside the try.
			if (bitmap != null) {
				bitmap.recycle();
			}
			if (bitmapcanvas != null) {
				bitmapcanvas.recycle();
			}
		}
		return result;
	}

	/**
	 * 计算显示文字的宽和高
	 * @param text  显示的文字
	 * @param p  画笔
	 * @param rowSpace  行间距
	 * @param maxWidth  宽最大值
	 * @return int[0]-->宽  int[1]-->高
	 */
	public static int[] calWidthHeight(String text, Paint p, int rowSpace, int maxWidth) {
		int[] result = new int[2];
		String waterMark = text;
		// 计算行高
		Paint.FontMetricsInt fm = p.getFontMetricsInt();
		int rowheight = (fm.bottom - fm.top);

		// 行数
		int numOfLine = 0;

		// 每行限制的字符串数
		float[] mWidths = new float[text.length()];
		// breakText writes the measured width of the fitting prefix into mWidths[0].
		int numOfChar = p.breakText(waterMark, true, maxWidth, mWidths);
		int idx = waterMark.indexOf("\n");

		// 如果没有换行
		if (numOfChar >= waterMark.length() && idx < 0) {
			// Single line: the width is that measured width and the height is one row.
			result[0] = (int) Math.ceil(mWidths[0]);
			result[1] = rowheight;
			return result;
		}

		// 有换行
		while (numOfChar < waterMark.length() || idx >= 0) {
			String temp = "";
			if (idx >= 0 && numOfChar > idx) {
				temp = waterMark.substring(0, idx);
				waterMark = waterMark.substring(idx + 1);
			} else {
				temp = waterMark.substring(0, numOfChar);
				waterMark = waterMark.substring(numOfChar);
			}
			numOfLine++;

			// The cut line is re-measured on its own so mWidths[0] holds its width.
			p.breakText(temp, true, maxWidth, mWidths); 
			if (result[0] < mWidths[0]) { // 更新宽
				result[0] = (int) Math.ceil(mWidths[0]);
			}
			
			numOfChar = p.breakText(waterMark, true, maxWidth, null);
			idx = waterMark.indexOf("\n");
		}

		// Loop lines each add rowheight plus spacing, and one more row covers the remainder.
		// Example "A\nB", rowheight 30, spacing 5: 35 + 30 = 65.
		result[1] = (rowheight + rowSpace) * numOfLine + rowheight; // 高

		return result;
	}

	/**
	 * 计算图片的完整路径(recID)
	 * @param recID  事件id
	 * @return 事件的路径
	 */
	public static String calDirector(int recID) {
		String path = null;
		try {
			// Integer division leaves yearbit as the digits above the last four and recbit as the
			// next two. Example 230512 gives 23 and 5, so the path is "23/05/Event230512/".
			long yearbit = Math.round(recID / 10000);
			long recbit = Math.round(((recID - (yearbit * 10000)) / 100));
			String year = "";
			// Values below ten get a leading zero; larger ones are used as they are.
			if (yearbit < 10) {
				year = "0" + String.valueOf(yearbit);
			} else {
				year = String.valueOf(yearbit);
			}
			String month = "";
			if (recbit < 10) {
				month = "0" + String.valueOf(recbit);
			} else {
				month = String.valueOf(recbit);
			}
			path = year + "/" + month + "/" + "Event" + recID + "/";
		} catch (Exception e) {
			Logger.error(TAG, "[calDirector]recID=" + recID + "获取图片的完整路径时失败：" + e.getMessage(), e);
			return null;
		}
		return path;
	}

	public static void insertPhotoIntoSystem(String strPath) {
		// Photos are inserted with a rescan requested.
		insertMediaIntoSystem(strPath, true, MultimediaBO.TYPE_PHOTO);
	}

	public static void insertVideoIntoSystem(String strPath) {
		// Videos are inserted with a rescan requested.
		insertMediaIntoSystem(strPath, true, MultimediaBO.TYPE_VIDEO);
	}

	public static void refreshMediaFile(String filePath) {
		// Only paths under SDCARD_PATH are accepted; others are logged and ignored.
		if (filePath == null || "".equals(filePath) || !filePath.startsWith(Directory.SDCARD_PATH.toString())) {
			Logger.warn(TAG, "[scanMediaFile]非法的刷新文件：filePath=" + filePath);
		} else {
			try {
				mediaContext.sendBroadcast(
                        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.parse("file://" + filePath)));
			} catch (Exception ex) {
				Logger.error(TAG, "[scanMediaFile]刷新多媒体文件失败, filePath=" + filePath, ex);
			}
		}
	}

	/**
	 * 将照片从系统中删除
	 * @param strPath  照片的路径
	 */
	public static void deletePhotoFromSystem(String strPath) {
		deleteMediaFromSystem(strPath, MultimediaBO.TYPE_PHOTO);
	}

	public static void deleteAudioFromSystem(String strPath) {
		deleteMediaFromSystem(strPath, MultimediaBO.TYPE_SOUND);
	}

	public static void deleteVideoFromSystem(String strPath) {
		deleteMediaFromSystem(strPath, MultimediaBO.TYPE_VIDEO);
	}

	public static boolean deleteMediaFromSystem(String strPath, int type) {
		boolean isSuc = false;
		try {
			File selectedFile = new File(strPath);
			// The row is matched on the stored path and the file itself is deleted after it; true
			// is returned whenever nothing throws, even if no row matched or the file was not
			// removed.
			mediaContext.getContentResolver()
					.delete(getUri(type), "_data=?", new String[] { strPath });
			selectedFile.delete();
			Logger.info("[MultimediaTools]", "[deleteMediaFromSystem]delete camera file:" + selectedFile.getName());
			isSuc = true;
		} catch (Exception ex) {
			Logger.error(TAG, "[deleteMediaFromSystem]从系统删除多媒体失败, type=" + type + ", strPath=" + strPath, ex);
			isSuc = false;
		}
		return isSuc;

	}

	/**
	 * 将媒体文件插入系统媒体库
	 * @param strPath  媒体文件
	 * @param isRefresh  是否刷新
	 * @param type  文件类型
	 * @return true--成功, false--失败
	 */
	public static boolean insertMediaIntoSystem(String strPath, boolean isRefresh, int type) {
		boolean isSucc = false;
		try {

			Uri uri = getUri(type);

			Cursor cur = null;
			// Only photos (TYPE_PHOTO) and videos (TYPE_VIDEO) are inserted. Any other type returns true without
			// writing anything.
			if (type == MultimediaBO.TYPE_PHOTO) {
				// When a row with the same path already exists nothing is inserted, so repeated
				// calls do not add duplicates.
				cur = mediaContext.getContentResolver().query(uri, 
				                                              null, 
				                                              MediaStore.Images.Media.DATA + "=?", 
				                                              new String[] { strPath }, 
				                                              null);
				if (cur == null || !cur.moveToFirst()) {
					ContentValues cValues = new ContentValues();
					File picFile = new File(strPath);
					cValues.put(MediaStore.Images.ImageColumns.TITLE, picFile.getName());
					cValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, picFile.getName());
					cValues.put(MediaStore.Images.ImageColumns.SIZE, picFile.length());
					cValues.put(MediaStore.Images.ImageColumns.DATA, strPath);
					mediaContext.getContentResolver().insert(uri, cValues);
					// A rescan follows a new insert only; files that already have rows are not
					// rescanned.
					if (isRefresh) {
						refreshMediaFile(strPath);
					}
				}
			} else if (type == MultimediaBO.TYPE_VIDEO) {
				cur = mediaContext.getContentResolver().query(uri, 
						                                      null, 
						                                      MediaStore.MediaColumns.DATA + "=?", 
						                                      new String[] { strPath }, 
						                                      null);
				if (cur == null || !cur.moveToFirst()) {
					ContentValues cValues = new ContentValues();
					File videoFile = new File(strPath);
					cValues.put(MediaStore.Video.VideoColumns.TITLE, videoFile.getName());
					cValues.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, videoFile.getName());
					cValues.put(MediaStore.Video.VideoColumns.SIZE, videoFile.length());
					cValues.put(MediaStore.Video.VideoColumns.DATA, strPath);
					mediaContext.getContentResolver().insert(uri, cValues);
					if (isRefresh) {
						refreshMediaFile(strPath);
					}
				}
			}
			// The cursor is closed whenever a query returned one.
			if (cur != null) {
				cur.close();
			}
			isSucc = true;
		} catch (Exception ex) {
			Logger.error(TAG, "[insertMediaIntoSystem]插入至系统多媒体库失败, type=" + type + ", strPath=" + strPath, ex);
			isSucc = false;
		}
		return isSucc;
	}

	/**
	 * 获取不同多媒体类型的多媒体库Uri
	 * @param type  0-照片/1-音频/2-视频
	 * @return 多媒体库Uri
	 */
	private static Uri getUri(int type) {
		Uri uri = null;
		// Unknown types map to the image table, so a delete with an unknown type targets images.
		switch (type) {
		case MultimediaBO.TYPE_PHOTO:
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			break;
		case MultimediaBO.TYPE_SOUND:
			uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			break;
		case MultimediaBO.TYPE_VIDEO:
			uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			break;
		default:
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		}
		return uri;
	}
}
