/*
 * Reads and writes files in the app's private files directory and copies bundled assets out to
 * disk. Reads through openDataResourceInputStream prefer a file of the same name in the files
 * directory over the asset. Data written by saveFileToAppDataFolder, or copied by copyAssetsFileTo
 * to a path built from getAppDataFolderPath, therefore overrides the packaged copy. Errors surface
 * as null or false return values with a printed stack trace instead of exceptions, and returned
 * streams are owned and closed by the caller.
 */
package com.talmedor.android.library;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class BZFile{
    // return a input stream that can be used to read data of the file with the given filename, return null if failed
    // If there is a file in "your-package/files" directory, loads this file
    // else, loads file from the assets folder in your-package
    public static InputStream openDataResourceInputStream( Context context, String filename){
        if(filename == null) {
            return null;
        }
        try {
            InputStream inStream = null;

            File folderFile = context.getFilesDir();
            // The name is resolved against the files directory here and against the asset root
            // below, so it may include subfolders in both places.
            File targetFile = new File(folderFile,filename);

            if(targetFile.exists()) { // there is data file in "your-package/files" directory, load from this file
                inStream = new FileInputStream(targetFile);
            }else{ // else, load file from assets folder
                // AssetManager.open throws IOException when no such asset exists; the catch turns
                // that into a null return.
                inStream = context.getAssets().open(filename);
            }
            return inStream;
        }catch (Exception e){
            return null;
        }
    }

    // return a boolean indicating whether there is file with the given filename in "your-package/files" directory
    public static boolean isFileExistInAppDataFolder(Context context, String filename){
        if(filename == null) {
            return false;
        }
        File folderFile = context.getFilesDir();
        File targetFile = new File(folderFile,filename);

        // Also true when the name points to a directory.
        return targetFile.exists();
    }

    public static String getAppDataFolderPath(Context context){
        // Ends with a separator so a file name can be appended directly, which is how
        // copyAssetsFileTo gets a target inside the files directory.
        return  context.getFilesDir().getAbsolutePath() + File.separator;
    }

    public static boolean saveFileToAppDataFolder(Context context, byte[] data,  String targetFilename){
        if(data == null || targetFilename == null){
            return false;
        }else {
            boolean isOk = false;
            FileOutputStream fos = null;
            try {
                File folderFile = context.getFilesDir();
                File file = new File(folderFile, targetFilename);

                // Creates any subfolders named in targetFilename; createNewFile merely returns
                // false if the file already exists, and the stream below truncates it so the new
                // bytes replace old content.
                file.getParentFile().mkdirs();
                file.createNewFile();

                fos = new FileOutputStream(file);
                fos.write(data);
                isOk = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                    // A failed close may mean the bytes never reached disk, so it turns the result
                    // into failure.
                    isOk = false;
                }
            }
            return isOk;
        }
    }

    public static boolean deleteFileFromAppDataFolder(Context context, String targetFilename){
        if(targetFilename == null){
            return false;
        }else {
            boolean isOk = false;
            FileOutputStream fos = null;
            try {
                File folderFile = context.getFilesDir();
                File file = new File(folderFile, targetFilename);

                // File.delete fails on a non-empty directory, so children are removed first,
                // depth-first, by recursing with paths relative to the files directory.
                if(file.isDirectory()){
                    String  fileList[] = file.list();
                    for(String fileName : fileList) {
                        String subFileName =targetFilename + File.separator + fileName;
                        deleteFileFromAppDataFolder(context, subFileName);
                    }

                }

                // Only this top-level delete sets the result: if any child could not be removed
                // the directory remains and this returns false, and a missing file also gives
                // false.
                isOk = file.delete();

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }

            return isOk;
        }
    }

    // returns false when the target already exists and isOverwrite is false
    public static boolean copyAssetsFileTo( Context context, String fileName, String targetFilename, boolean isOverwrite){
        InputStream in = null;
        boolean isOk = false;
        FileOutputStream fos = null;
        if(fileName!=null&&targetFilename!=null){
            try
            {
                // The target is used as given, not joined with the files directory, so callers
                // pass a full path such as getAppDataFolderPath() plus a name.
                File targetFile = new File(targetFilename);
                // The copy runs when the target is missing or overwriting is allowed; parent
                // folders are created only for a missing target.
                if(!targetFile.exists()||isOverwrite){
                    if(targetFile.exists()==false){
                        targetFile.getParentFile().mkdirs();
                        targetFile.createNewFile();
                    }
                    in = context.getAssets().open(fileName);
                    fos = new FileOutputStream( targetFile );
                    byte[] buffer = new byte[512];
                    int count = 0;

                    // read returns -1 at the end of the asset; each pass writes only the count
                    // bytes actually read into the 512-byte buffer.
                    while ((count = in.read(buffer)) != -1)
                    {
                        fos.write(buffer, 0, count);
                    }

                    isOk = true;
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                try
                {
                    if(in != null)
                    {
                        in.close();
                    }
                    if(fos != null)
                    {
                        fos.flush();
                        fos.close();
                    }
                }
                catch (Exception ex2)
                {
                    ex2.printStackTrace();
                    // Like a failed write, a failed flush or close reports the copy as failed.
                    isOk = false;
                }
            }
        }
        return isOk;
    }

    public static void saveSerializableObjectToAppDataFolder(Context context, Serializable serializableObj, String filePath){
        if(serializableObj == null){
            return;
        }


        ObjectOutputStream objectOutputStream = null;
        FileOutputStream fileOutputStream = null;

        try {
            // openFileOutput resolves filePath inside the files directory and rejects names
            // containing a path separator; that error and any serialization error are only
            // printed, and the caller has no result to check. An existing file is replaced.
            fileOutputStream = context.openFileOutput(filePath, context.MODE_PRIVATE);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(serializableObj);
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            try {
                // Closing the object stream also closes the file stream beneath it.
                if (objectOutputStream != null) objectOutputStream.close();
                if (fileOutputStream != null) fileOutputStream.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public static Serializable loadSerializableObjectFromAppDataFolder(Context context, String filePath){
        ObjectInputStream objectInputStream = null;
        FileInputStream fileInputStream = null;
        Serializable serializableObj = null;
        try {
            fileInputStream = context.openFileInput(filePath);
            objectInputStream = new ObjectInputStream(fileInputStream);
            // The caller casts the result to its concrete type, and reading needs that class to
            // still match the one that was written.
            serializableObj = (Serializable) objectInputStream.readObject();
        }catch (FileNotFoundException e){
            Log.d("BZFile", "File not found: " + filePath);
        }catch (Exception e){
            e.printStackTrace();
        }finally{
            try {
                if (objectInputStream != null) objectInputStream.close();
                if (fileInputStream != null) fileInputStream.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Null when the file is missing (logged at debug level) or when reading or deserializing
        // fails.
        return serializableObj;
    }

}
