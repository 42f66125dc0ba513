/*
 * Matches two kernel views. The UDP tables give the inode of every UDP socket in the network
 * namespace, and the links under /proc/self/fd show which of this process's descriptors point at
 * which socket inode. A descriptor is returned when its inode appears in either table.
 */
package com.prinevia.zdetection.internal;

import android.system.Os;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds the UDP sockets this process holds, so the VPN can protect them from its own tunnel.
 */
public final class TRApi {

    /**
     * Returns the descriptors of the process's UDP sockets as they are at the time of the call, or
     * null when the descriptor table cannot be read.
     */
    public static int[] getUdpSocketsForLatest() {
        Set<String> udpInodes = new HashSet<String>();
        // IPv4 and IPv6 sockets share one inode set. A table that cannot be read adds nothing, so
        // two unreadable tables give an empty array, not null.
        readInodes("/proc/net/udp", udpInodes);
        readInodes("/proc/net/udp6", udpInodes);

        File[] descriptors = new File("/proc/self/fd").listFiles();
        if (descriptors == null) {
            return null;
        }
        List<Integer> sockets = new ArrayList<Integer>();
        for (File descriptor : descriptors) {
            try {
                // A socket descriptor links to "socket:[inode]".
                String target = Os.readlink(descriptor.getPath());
                // Example: the target socket:[48213] gives substring(8, length - 1) = 48213.
                // Pipes, files and descriptors closed since the listing fail this test or throw,
                // and are skipped.
                if (target.startsWith("socket:[")
                        && udpInodes.contains(target.substring(8, target.length() - 1))) {
                    sockets.add(Integer.parseInt(descriptor.getName()));
                }
            } catch (Exception ignored) {
            }
        }
        int[] result = new int[sockets.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = sockets.get(i);
        }
        return result;
    }

    /**
     * Adds the inode column (the tenth) of each socket line in a /proc/net table.
     */
    private static void readInodes(String table, Set<String> inodes) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(table));
            String line = reader.readLine(); // header
            while ((line = reader.readLine()) != null) {
                // trim removes the leading spaces that right-align the slot column; without it,
                // split yields an empty first token and index 9 lands on the timeout column.
                String[] columns = line.trim().split("\\s+");
                // Lines too short to have an inode column are skipped.
                if (columns.length > 9) {
                    inodes.add(columns[9]);
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
