package com.minelix.library.mpd;

import java.net.Socket;

import javax.net.SocketFactory;

/**
 * 用于获取套接字工厂。
 */
public interface OnGetSocketFactoryListener {
    /**
     * 获取Socket工厂
     * @return 工厂类
     */
    public SocketFactory onGetSocketFactory();

    /**
     * 绑定套接字。
     * @param socket 套接字。
     */
    public void bindSocket(Socket socket);
}
