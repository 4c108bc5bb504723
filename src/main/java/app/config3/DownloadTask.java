/*
 * Runs on ConfigDownloader's thread and downloads ConfigDownloader.downloadUrl into
 * ConfigDownloader.filePath, creating the cache directory first. On a non-200 response the file is
 * left untouched. Otherwise the file is truncated and rewritten in 1 KB chunks. I/O errors are
 * printed and not rethrown, so the caller learns the outcome only from the file on disk.
 */
package app.config3;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
	 * 配置文件的下载任务
	 *
	 */
	final class DownloadTask implements Runnable {
		@Override
		public void run() {
			try {
			// 不存在缓存目录时，创建该目录
			File directory = new File(ConfigDownloader.cacheDir);
			if (!directory.exists()) {
				// mkdir creates only the last directory level, so the external storage root must
				// already exist.
				directory.mkdir();
			}
			// 文件完整路径
			String file = ConfigDownloader.filePath;
			File targetFile = new File(file);

			DefaultHttpClient client;
			HttpParams httpParams = new BasicHttpParams();
			// 请求连接超时
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			// 数据接收超时
			HttpConnectionParams.setSoTimeout(httpParams, 10000);

			// 创建HttpGet请求
			HttpGet httpGet = new HttpGet(ConfigDownloader.downloadUrl);
			// 根据链接创建HttpClient对象
			client = new DefaultHttpClient(httpParams);
			try {
			// 执行该HttpGet对象
			HttpResponse httpResponse = client.execute(httpGet);
			// 服务器未正常响应时中止请求
			if (HttpStatus.SC_OK != httpResponse.getStatusLine()
					.getStatusCode()) {
				httpGet.abort();
				return;
			}
			HttpEntity entity = httpResponse.getEntity();
			// 获得输入流
			InputStream inputStream = entity.getContent();
			if (inputStream != null) {
				// 将下载内容输出到文件指定路径下

				// 以随机访问方式打开文件
				RandomAccessFile fos = new RandomAccessFile(targetFile, "rwd");
				try {
				// 清空已有内容，从头写入
				fos.setLength(0);

				byte[] b = new byte[1024];

				int ch = -1;
				// read returns -1 at end of stream, and only the ch bytes actually read are
				// written.
				while ((ch = inputStream.read(b)) != -1) {
					fos.write(b, 0, ch);
				}
				} finally {
				// 关闭文件输出流
				fos.close();
				// 关闭下载输入流
				inputStream.close();
				}
			}
			} finally {
				// In finally so the client's connections close on every path, including the early
				// return on a bad status.
				client.getConnectionManager().shutdown();
			}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
