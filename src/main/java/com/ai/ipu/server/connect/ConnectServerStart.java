/*
 * Starts the registered Netty services on ports taken from "name=port" arguments or, when no
 * positive port is given, from a system property of the same name with leading dashes stripped.
 * init runs first: it records the calling class as the main class through MainUtil and then runs
 * the license check. Every key from ConnectServerManager gets a server whose port is set before
 * any server starts. Servers after the first start on their own daemon threads. The first server
 * starts on the calling thread, or on a daemon thread when isFirstMain is false. Any exception is
 * logged with the arguments and rethrown.
 */
package com.ai.ipu.server.connect;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.basic.util.IpuUtility;
import com.ai.ipu.basic.util.MainUtil;
import com.ai.ipu.server.connect.metrics.MetricsManager;
import com.ai.ipu.server.connect.util.ConnectServerManager;
import com.ai.ipu.server.connect.util.LicVertify;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * netty服务启动程序。
 */
public class ConnectServerStart {

    private static ILogger log = IpuLoggerFactory.createLogger(ConnectServerStart.class);

    /**
     * Only static entry points exist, so the class is never instantiated.
     */
    private ConnectServerStart() {
    }

    /**
     * 按参数启动服务，每个参数格式为"服务名=端口"
     * <br>
     * 未指定端口时，使用同名的-D系统参数获取端口
     * @param args services
     * @param isFirstMain 主线程执行
     */
    public static void start(String[] args, boolean isFirstMain) throws Exception {
        try {
            // init declares Exception, so a failure there reaches the catch below and is logged
            // with the arguments like any parsing error.
            init();
            Map<String, Integer> mainArgs = new HashMap<>();
            for (int i = 0; i < args.length; i++) {
                // For example "http=8080" gives key "http" and port 8080; keys keep any leading
                // dashes. An argument without "=" makes substring(0, -1) throw, and a non-numeric
                // port throws NumberFormatException. A repeated key keeps its last port.
                String serverKeyArg = args[i].substring(0, args[i].indexOf("="));
                Integer serverPortArg = Integer.valueOf(args[i].substring(args[i].indexOf("=") + 1));
                mainArgs.put(serverKeyArg, serverPortArg);
            }
            List<INettyServer> servers = new ArrayList<>();
            // Only keys registered here are started, so argument entries for other keys are
            // silently ignored.
            String[] serverKeys = ConnectServerManager.takeServerKeys();
            for (String serverKey : serverKeys) {
                INettyServer server = ConnectServerManager.takeServer(serverKey);

                // The map is looked up with the key as registered, before any dashes are stripped
                // below.
                int serverPort = mainArgs.containsKey(serverKey) ? mainArgs.get(serverKey) : 0;
                if (serverPort <= 0) {
                    // 未指定端口时，使用-D系统参数获取
                    while (serverKey.startsWith("-")) {
                        serverKey = serverKey.substring(1);
                    }
                    // A property that is not a number throws NumberFormatException, which reaches
                    // the outer catch.
                    serverPort = Integer.parseInt(System.getProperty(serverKey, "0"));

                    if (serverPort <= 0) {
                        IpuUtility.error("\u542f\u52a8\u5931\u8d25\uff1a[" + serverKey
                                + "]\u670d\u52a1\u6ca1\u6709\u6307\u5b9a\u7aef\u53e3");
                    }
                }
                server.setServerPort(serverPort);
                servers.add(server);
            }

            // 执行启动服务
            start(servers.toArray(new INettyServer[0]), isFirstMain);
        } catch (Exception e) {
            // The same exception is rethrown after logging, so callers still see the failure.
            log.error("\u542f\u52a8\u5f02\u5e38\uff0c\u53c2\u6570\uff1a" + Arrays.asList(args), e);
            throw e;
        }
    }

    /**
     * 以主线程方式启动服务
     * 
     * @param args services
     * @throws Exception 异常
     */
    public static void start(String[] args) throws Exception {
        // Defaults isFirstMain to true, so the first server runs on the calling thread.
        start(args, true);
    }

    /**
     * 启动各Netty服务，除第一个服务外均另启线程启动
     * @param servers 待启动的服务
     */
    private static void start(final INettyServer[] servers, boolean isFirstMain) throws Exception {
        // 非第一个服务使用守护线程启动
        if (servers.length > 1) {
            // Daemon threads do not keep the JVM alive on their own, so these servers live only as
            // long as some non-daemon thread does.
            for (int i = 1; i < servers.length; i++) {
                // Copied into a final local so the anonymous Runnable can capture this loop's
                // server.
                final INettyServer server = servers[i];
                Thread serverThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            server.start();
                        } catch (Exception e) {
                            // A failure here is only logged and does not stop the other servers or
                            // the caller.
                            log.error("[" + server + "]\u670d\u52a1\u542f\u52a8\u5f02\u5e38~", e);
                        }
                    }

                });
                serverThread.setDaemon(true);
                serverThread.start();
            }
        }
        // 记录启动时间
        MetricsManager.recordStartDate(new Date());
        // When no server keys are registered the array is empty and servers[0] throws
        // ArrayIndexOutOfBoundsException. The first server's port is saved to ConnectServerManager
        // only on the main-thread branch.
        if (isFirstMain) {
            // 保存主线程Netty服务端口
            ConnectServerManager.saveServerPort(servers[0].getServerPort());
            // 主线程启动第一个服务
            servers[0].start();
        } else {
            // 守护线程启动第一个服务
            Thread serverThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        servers[0].start();
                    } catch (Exception e) {
                        log.error("[" + servers[0] + "]\u670d\u52a1\u542f\u52a8\u5f02\u5e38~", e);
                    }
                }

            });
            // With isFirstMain false every server runs on a daemon thread, and this method returns
            // right after starting them.
            serverThread.setDaemon(true);
            serverThread.start();
        }
    }

    /**
     * 服务初始化操作
     */
    private static void init() throws Exception {
        // 自动获取主程序进行保存
        // Index 0 is init, 1 is the public start that called it, and 2 is whoever called start.
        // When start(String[]) was the entry, index 2 is that overload rather than the application
        // class.
        StackTraceElement[] stackElements = new Throwable().getStackTrace();
        // The length check guards the fixed index 2 read below.
        if (stackElements != null && stackElements.length > 2) {
            try {
                // A missing class is only logged, and the license check below still runs.
                MainUtil.saveMainClass(Class.forName(stackElements[2].getClassName()));
            } catch (ClassNotFoundException e) {
                log.error("\u670d\u52a1\u521d\u59cb\u5316\u542f\u52a8\u5f02\u5e38", e);
            }
        }

        // 授权校验
        LicVertify.licenseVertify();
    }

}
