// Stand-in for the host ROM's hardware info, which no registry serves here: reads the kernel's memory figures from
// /proc/meminfo, in bytes; 0 when they cannot be read.
package miui.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class HardwareInfo {
    public static long getTotalPhysicalMemory() {
        Long total = readMemInfo().get("MemTotal");
        return total == null ? 0 : total;
    }

    /**
     * Memory the system can hand out without swapping: MemAvailable where the kernel gives it, else free memory plus
     * buffers and page cache.
     */
    public static long getFreeMemory() {
        Map<String, Long> info = readMemInfo();
        Long available = info.get("MemAvailable");
        if (available != null) {
            return available;
        }
        long free = 0;
        for (String key : new String[] {"MemFree", "Buffers", "Cached"}) {
            Long value = info.get(key);
            free += value == null ? 0 : value;
        }
        return free;
    }

    private static Map<String, Long> readMemInfo() {
        Map<String, Long> info = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // "MemTotal:       16318208 kB"
                String[] parts = line.trim().split("[:\\s]+");
                if (parts.length >= 2) {
                    try {
                        long value = Long.parseLong(parts[1]);
                        info.put(parts[0], parts.length >= 3 && "kB".equals(parts[2]) ? value * 1024 : value);
                    } catch (NumberFormatException e) {
                        // not a figure
                    }
                }
            }
        } catch (IOException e) {
            // no meminfo on this host
        }
        return info;
    }
}
