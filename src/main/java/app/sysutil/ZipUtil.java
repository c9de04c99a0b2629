/*
 * Writes a file or a directory tree into one zip archive. zipFile opens the output and passes
 * addToZip the parent directory and the target's name, and addToZip recurses through directories,
 * building each relative path with File.separator.
 */
package app.sysutil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {


    /**
     * 添加zip文件
     *
     * @param basePath 父目录路径
     * @param file     相对于父目录的文件路径
     * @param zipOut   zip输出流
     * @throws Exception
     */

    private static void addToZip(String basePath, String file, ZipOutputStream zipOut) throws Exception {
        if(zipOut==null){
            return;
        }
        String tempPath = basePath + file;
        File tempFile = new File(tempPath);
        if (tempFile.isFile()) {
            // A regular file's entry is named by the file name alone, so files from subfolders all
            // land at the archive's root, and two files with the same name make putNextEntry throw
            // a ZipException.
            ZipEntry zipEntry = new ZipEntry(tempFile.getName());
            FileInputStream fis = new FileInputStream(tempFile);
            try {
                zipOut.putNextEntry(zipEntry);

                int size = -1;
                byte[] buffer = new byte[4096];

                while ((size = fis.read(buffer)) != -1) {
                    zipOut.write(buffer, 0, size);
                }
                zipOut.closeEntry();
            } finally {
                fis.close();
            }
        } else {
            String[] fileList = tempFile.list();
            // 文件夹内无文件
            if (fileList.length <= 0) {
                ZipEntry zipEntry = new ZipEntry(file + File.separator);
                zipOut.putNextEntry(zipEntry);
                zipOut.closeEntry();
            }

            for (int i = 0; i < fileList.length; i++) {
                addToZip(basePath, file + File.separator + fileList[i], zipOut);
            }
        }
    }


    /**
     * 压缩文件
     *
     * @param filePath    文件路径
     * @param zipFilePath 压缩存放路径
     * @throws Exception
     */
    public static void zipFile(String filePath, String zipFilePath)
            throws Exception {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFilePath));
        File targetFile = new File(filePath);
        // The base path is the parent plus a separator, so joining it with the name gives back the
        // target's path; finish writes the zip's central directory before close.
        addToZip(targetFile.getParent() + File.separator, targetFile.getName(), out);

        out.finish();
        out.close();
    }
}
