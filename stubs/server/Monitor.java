/*
 * Stand-in for the monitor itself (a device: it can't be had here), part of the stand-in server and started with it
 * (StandInServer.ensureRunning). It answers each UDP command sent to it (UdpClient: io.airmonitor.example, ports 3000
 * and 13001) with the command's bytes as its acknowledgement, and every two seconds or so sends each online device's
 * live PM2.5 value (its latest in sensorReadings) to UDP port 7999 of this machine, in the device's frame: the 8 bytes
 * of its sn (16 hex digits) in reverse order, a type byte, the payload's length in bytes, then one 6-byte record
 * (type 0x34 = PM2.5, the value times 100 as a little-endian float, a reserved byte).
 */
package server;

import com.alibaba.fastjson.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Monitor {
    static final int LIVE_PORT = 7999;

    private interface Loop {
        void run() throws Exception;
    }

    static void start() {
        InetAddress local = InetAddress.getLoopbackAddress();
        for (int port : new int[] {3000, 13001}) {
            try {
                DatagramSocket socket = new DatagramSocket(new InetSocketAddress(local, port));
                daemon(() -> {
                    DatagramPacket command = new DatagramPacket(new byte[100], 100);
                    socket.receive(command);
                    socket.send(new DatagramPacket(command.getData(), command.getLength(), command.getSocketAddress()));
                });
            } catch (SocketException e) {
                System.out.println("Monitor: UDP port " + port + " is served already");
            }
        }
        try {
            DatagramSocket out = new DatagramSocket();
            daemon(() -> {
                // Each device sends on its own, a moment after the other: the app listens for one packet at a time.
                for (byte[] frame : frames()) {
                    out.send(new DatagramPacket(frame, frame.length, local, LIVE_PORT));
                    Thread.sleep(250);
                }
                Thread.sleep(2000);
            });
        } catch (SocketException e) {
            throw new IllegalStateException("Monitor could not start", e);
        }
    }

    /** The frames of the online devices with a PM2.5 reading and an sn the frame can carry. */
    private static List<byte[]> frames() {
        List<byte[]> frames = new ArrayList<>();
        synchronized (StandInServer.STATE) {
            for (Object o : StandInServer.STATE.list("devices")) {
                JSONObject device = (JSONObject) o;
                Map<Integer, JSONObject> latest = HomeRoutes.latest(StandInServer.STATE, device.getString("device_id"));
                String sn = device.getString("sn");
                if (sn != null && sn.matches("[0-9a-f]{16}") && latest.containsKey(5) && "在线".equals(HomeRoutes.online(device, latest))) {
                    frames.add(frame(sn, latest.get(5).getDoubleValue("v")));
                }
            }
        }
        return frames;
    }

    static byte[] frame(String sn, double pm) {
        ByteBuffer frame = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 7; i >= 0; i--) frame.put((byte) Integer.parseInt(sn.substring(i * 2, i * 2 + 2), 16));
        frame.put((byte) 1).put((byte) 6).put((byte) 0x34).putFloat((float) (pm * 100)).put((byte) 0);
        return frame.array();
    }

    /** Runs the loop over and over on a daemon thread, going on after a failed round. */
    private static void daemon(Loop loop) {
        Thread thread = new Thread(() -> {
            while (true) {
                try {
                    loop.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "stand-in-monitor");
        thread.setDaemon(true);
        thread.start();
    }
}
