// Stand-in for the host ROM's file helper, which no registry serves here.
package miui.os;

public class FileUtils {
    /**
     * The part of the file name after its last dot, or "" when the name has none.
     */
    public static String getExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        String name = fileName.substring(fileName.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
