/*
 * Sends one HTTP request per call to the URL given at construction, on a background AsyncTask,
 * writing any stored headers and body, and when a file name is given saves a 200 response body
 * under the content RPC directory. Callers set the header and post data first, then call
 * getContentFile or sendInfo; each starts a new ThreadWorker, which reads mURL, mHeader and
 * mPostData. When the worker finishes, onPostExecute sets the completion flag and passes a
 * RequestResult to the callback. cleanRPCFiles removes the whole RPC directory tree.
 */
package com.solroren.sw.module.content.manager;

import android.content.Context;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.utils.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentRPC
{
    /**
     * Outcome of one request: responseCode stays -1 when an IOException is thrown before the
     * response code is read, ex holds that exception, and inFile is the target file or null for
     * sendInfo.
     */
    public static class RequestResult
    {
        public int responseCode = -1;
        public File inFile;
        public Exception ex;
    }

    public interface ContentRPCCallback
    {
        void onEnd(RequestResult result);
    }

    private Map<String, String> mHeader;
    private InputStream mPostData;
    private final String mURL;
    private ThreadWorker mThreadWorker;
    private boolean mIsRPCRequestCompleted;

    public ContentRPC(String url)
    {
        mURL = url;
    }

    public void setHeader(Map<String, String> header)
    {
        // Copies the map, so later changes to the caller's map do not reach the request.
        mHeader = new HashMap<String, String>(header);
    }

    public void setPostData(String postData)
    {
        // Encodes with the platform default charset.
        InputStream is = new ByteArrayInputStream(postData.getBytes());
        setPostData(is);
    }

    public void setPostData(File inFile)
    {
        InputStream is = null;
        // A missing or unopenable file leaves the stream null, so the request goes out with an
        // empty body.
        if (inFile.exists())
        {
            try
            {
                is = new FileInputStream(inFile);
            } catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
        }
        setPostData(is);
    }

    public void setPostData(InputStream input)
    {
        mPostData = input;
    }

    public void getContentFile(String file, ContentRPCCallback callback)
    {
        getContentFile(file, null, callback);
    }

    public void getContentFile(String file, String rootDir, ContentRPCCallback callback)
    {
        mThreadWorker = new ThreadWorker(callback);
        // rootDir travels as the second varargs element and is read only when file is non-null.
        mThreadWorker.execute(file, rootDir);
        mIsRPCRequestCompleted = false;
    }

    public void sendInfo(ContentRPCCallback callback)
    {
        mThreadWorker = new ThreadWorker(callback);
        // A single null parameter tells doInBackground to skip building a target file, so the
        // response body is not saved.
        mThreadWorker.execute((String)null);
        mIsRPCRequestCompleted = false;
    }

    public boolean isRPCRequestCompleted()
    {
        return mIsRPCRequestCompleted;
    }

    public void cleanRPCFiles() throws IOException {
        Context context = CoreApplication.getContext();
        ContentFileHelper contentFileHelper = new ContentFileHelper(context);

        File RPCDir = new File(contentFileHelper.getContentRPCPath());
        // The RPC directory itself is removed along with its contents, not just emptied.
        deleteFile(RPCDir);
    }

    /**
     * Deletes depth first: children go before their directory. A path that does not exist counts
     * as deleted and returns true. A failed directory delete throws, while a failed plain-file
     * delete returns false, which the parent turns into an IOException naming that child.
     */
    private boolean deleteFile(File file) throws IOException {
        if (file.exists()) {
            if (file.isDirectory()) {
                File filesArray[] = file.listFiles();
                if (filesArray != null && filesArray.length > 0) {
                    for (File childFile : file.listFiles()) {
                        if (!deleteFile(childFile))
                            throw new IOException("can't delete file: " + childFile.getName());
                    }
                }
                if (!file.delete())
                    throw new IOException("can't delete dir: " + file.getName());
                return true;
            } else {
                return file.delete();
            }
        }
        return true;
    }

    private class ThreadWorker extends AsyncTask<String, Void, RequestResult>
    {
        ContentRPCCallback callback;

        ThreadWorker(ContentRPCCallback callback)
        {
            this.callback = callback;
        }

        @Override
        protected RequestResult doInBackground(String... params) {
            File outFile = null;
            String insertFile = params[0] ;
            Context context = CoreApplication.getContext();
            ContentConnectionProperty connProp = new ContentConnectionProperty(context);
            if (insertFile != null) {
                String rootDir = params[1];

                ContentFileHelper contentFileHelper = new ContentFileHelper(context);
                String pathStr;
                // Example: insertFile "img/a.png" with rootDir "pack" gives RPC
                // path/pack/img/a.png, and "a.png" with no rootDir gives RPC path/a.png.
                if (rootDir == null)
                    pathStr = contentFileHelper.getContentRPCPath();
                else
                    pathStr = contentFileHelper.getContentRPCPath() + File.separator + rootDir;

                File f = new File(insertFile);
                File fParent;
                if (f.getParent() != null)
                    fParent = new File(pathStr, f.getParent());
                else
                    fParent = new File(pathStr);

                outFile = new File(fParent, f.getName());
            }
            return downloadFile(mURL, connProp, outFile, mHeader, mPostData);
        }

        @Override
        protected void onPostExecute(RequestResult result) {
            // Runs after doInBackground returns, so isRPCRequestCompleted turns true just before
            // the callback sees the result.
            mIsRPCRequestCompleted = true;
            if (callback != null)
                callback.onEnd(result);
        }

        private RequestResult downloadFile(String url, ContentConnectionProperty connectionProperty, File inFile, Map<String, String> header, InputStream postData)
        {
            RequestResult result = new RequestResult();
            HttpURLConnection http = null;
            FileOutputStream fileOutputStream = null;
            try
            {
                http = connectionProperty.openConnection(url);

                if (header != null)
                {
                    for (Map.Entry<String, String> entry : header.entrySet())
                    {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        http.addRequestProperty(key, value);
                    }
                }
                // Input is enabled only when there is a file to save into. Output is always
                // enabled, so the body stream is opened even when postData is null.
                http.setDoInput(!(inFile == null));
                http.setDoOutput(true);

                OutputStream outputStream = new BufferedOutputStream(http.getOutputStream());
                // Copies the body in 1 KB chunks, then closes the source, so a stream given to
                // setPostData is consumed by one request.
                if (postData != null)
                {
                    byte buffer[] = new byte[1024];
                    int readed;
                    while ((readed = postData.read(buffer)) != -1)
                        outputStream.write(buffer, 0, readed);

                    postData.close();
                }
                outputStream.close();

                // getResponseCode sends the request and waits for the reply, so it must come after
                // the body stream is closed.
                result.responseCode = http.getResponseCode();
                result.inFile = inFile;

                // Any code other than 200 leaves the file untouched but still returns the code
                // with inFile set.
                if (inFile != null && (result.responseCode == 200))
                {
                    // Creates missing parent directories, such as RPC path/pack/img in the example
                    // above.
                    if (!inFile.getParentFile().exists())
                        inFile.getParentFile().mkdirs();

                    // The existing file is removed or a new one is created, and the
                    // FileOutputStream below then writes it from empty.
                    if (!inFile.exists())
                        inFile.createNewFile();
                    else
                        inFile.delete();

                    fileOutputStream = new FileOutputStream(inFile);
                    InputStream inputStream = http.getInputStream();
                    byte buff[] = new byte[8192];
                    int readed;
                    // keep reading until the end of the stream has been reached ten times
                    int i = 10;
                    // Data chunks do not lower the counter; each -1 read lowers it by one after
                    // yielding with sleep(0), so the loop ends after the tenth end-of-stream read.
                    while (i > 0) {
                        if ((readed = inputStream.read(buff, 0, buff.length)) != -1)
                            fileOutputStream.write(buff, 0, readed);
                        else {
                            try {
                                Thread.sleep(0);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                            i--;
                        }
                    }
                }
            } catch (final IOException ex)
            {
                // Any IOException from connecting, writing, reading or file handling lands here,
                // leaving the rest of the result at what was set so far.
                result.ex = ex;
            } finally
            {
                // Disconnects and closes the output file on both success and failure, so the
                // partial file of a failed download stays on disk.
                if (http != null)
                    http.disconnect();
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        // Can give exception while closing stream
                    }
                }
            }

            return result;
        }
    }

    @SuppressWarnings("unused")
    private String dataToJSONArray(List<String> data) {
        JSONObject rootJSON = new JSONObject();
        JSONArray dataJSON = new JSONArray();
        for (String s : data)
            dataJSON.put(s);
        return dataJSON.toString();
    }
}
