/*
 * A request goes from serve to resolve, which turns the md5 name back into a path through MD5Util.
 * It then passes through a proxy session that reports that path as the URI, so SimpleWebServer
 * serves the real file.
 */
package com.minelix.dms500phone.upnp.utils;

import com.minelix.library.basis.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import fi.iki.elonen.SimpleWebServer;

/**
 * 手机上的 HTTP 文件服务，音箱通过它取手机里的歌曲。请求路径为 /&lt;md5&gt;&lt;.ext&gt;
 * （见 MD5Util.string2MD5），由 MD5Util.convertMD5 查回文件路径后以 wwwroot 为根发送；
 * 查不到的名字回 404。发送（含 Range 断点）由 nanohttpd 的 SimpleWebServer 完成。
 * 构造时即开始监听。
 */
public class NanoHTTPD {
	private static final String TAG = "NanoHTTPD";
	private final Server mServer;

	public NanoHTTPD(int port, File wwwroot) throws IOException {
		mServer = new Server(port, wwwroot);
		// In nanohttpd the second argument makes the server threads daemons, so they do not keep
		// the process alive.
		mServer.start(fi.iki.elonen.NanoHTTPD.SOCKET_READ_TIMEOUT, true);
	}

	public int getPort() {
		return mServer.getListeningPort();
	}

	public void stop() {
		mServer.stop();
	}

	/**
	 * 网址路径（如 "/0cc175b9c0f1b6a831c399e269772661.mp3"）对应的文件路径，查不到返回 null
	 */
	static String resolve(String uri) {
		// Index 1 skips the leading "/". For "/abc.mp3" the name is the part before the extension,
		// and the looked-up prefix plus ".mp3" forms the path.
		String name = StringUtils.getPrefixPath(1, uri);
		String prefix = MD5Util.convertMD5(name);
		if (prefix == null) {
			return null;
		}
		String path = prefix + StringUtils.getSuffixName(uri);
		// A prefix recorded as a file URL is reduced to a plain path for the file server.
		if (path.startsWith("file://")) {
			path = path.substring("file://".length());
		}
		return path;
	}

	private static class Server extends SimpleWebServer {
		Server(int port, File wwwroot) {
			// A null host makes nanohttpd listen on all interfaces, and quiet=true suppresses its
			// console output.
			super(null, port, wwwroot, true);
		}

		@Override
		public Response serve(final IHTTPSession session) {
			final String path = resolve(session.getUri());
			Log.d(TAG, "request " + session.getUri() + " -> " + path);
			if (path == null) {
				return getNotFoundResponse();
			}
			// 把请求路径换成真实文件路径，其余照原请求（Method 与父类的 HTTP 方法枚举同名，故写全名）
			IHTTPSession mapped = (IHTTPSession) Proxy.newProxyInstance(IHTTPSession.class.getClassLoader(),
					new Class<?>[] { IHTTPSession.class }, new InvocationHandler() {
						@Override
						public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) throws Throwable {
							// Only getUri is replaced; every other call goes to the real session,
							// including headers and Range.
							if (method.getName().equals("getUri")) {
								return path;
							}
							try {
								return method.invoke(session, args);
							} catch (InvocationTargetException e) {
								// Unwrapping the exception lets callers see the session's own
								// exception rather than a reflection wrapper.
								throw e.getCause();
							}
						}
					});
			// The parent looks the mapped path up under its wwwroot and builds the response.
			return super.serve(mapped);
		}
	}
}
