/*
 * Builds the path of the cached config file under external storage and starts a background thread
 * that downloads a URL into it. DownloadTask reads cacheDir, filePath and downloadUrl from these
 * shared static fields, so checkFile has to run before startDownload to give the thread a full
 * directory and file path.
 */
package app.config3;

import android.os.Environment;

import com.util.Logger;

import java.io.File;

/**
 * 配置文件下载类
 */
public final class ConfigDownloader{

    // 缓存到SDCard上的目录
    public static String cacheDir = "laiziJJ";

	public static String filePath;
	private static Thread downloadThread;
    // 下载内容需使用的URL
    static String downloadUrl = "";
    
    private static Runnable downloadTask = new DownloadTask();

    /**
     * 开启下载线程
     *
     * @param url 下载内容的URL
     */
    public static void startDownload(String url) {
        downloadUrl = url;
        downloadThread = new Thread(downloadTask);
        downloadThread.start();
    }

    /**
     * 检查文件是否存在
     * @return 文件存在时返回文件路径，否则返回null
     */
    public static String checkFile(String fileName){
        // Reset before prefixing so a repeated call does not put the storage root into the path
        // twice.
        cacheDir = "laiziJJ";
        File sdRoot = Environment.getExternalStorageDirectory();
        cacheDir = sdRoot.getAbsolutePath() + File.separator + cacheDir + File.separator;
        // 文件的完整路径
        filePath = cacheDir + fileName;
        File file = new File(filePath);

        Logger.log("checkFile path=" + filePath);
        return (file.exists()) ? filePath : null;
    }
}
