/*
 * Downloads a URL into a file starting at a given byte offset, sending a Range header and writing
 * the body from that position. Each downloader has its own client whose network interceptor wraps
 * the body in ProgressResponseBody, whose events update one shared DownloadProgress object and are
 * dispatched through a ProgressHandler. start enqueues the call; a successful response is written
 * on an AsyncTaskRunner background task and the result goes to the DownloadCallback as a file, or
 * null on any failure. cancel stops only the call made by the latest start.
 */
package com.garrira.android.v2.base.net;

import com.garrira.android.update.AsyncTaskRunner;
import com.garrira.android.util.Logger;
import com.garrira.android.v2.app.common.util.PdfDownloadUtil;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.ReadableByteChannel;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloader {

    private ProgressHandler progressHandler;

    /**
     * One instance is reused and mutated for every dispatch, so a handler reading it later sees
     * the newest values.
     */
    private DownloadProgress progress = new DownloadProgress();

    private String url;

    private File file;

    private ProgressListener listener;

    private PdfDownloadUtil.DownloadCallback callback;

    private OkHttpClient client;

    private Call call;

    public FileDownloader(String url,File file,ProgressListener listener,PdfDownloadUtil.DownloadCallback callback){
        this.url=url;
        this.file=file;
        this.listener=listener;
        this.callback=callback;
        client=buildClient();
        progressHandler=new ProgressHandler(listener);
    }

    private Call createCall(long offset){
        // Requests bytes from the offset to the end, for example "bytes=4096-" for offset 4096.
        Request request = new Request.Builder().url(url).header("RANGE","bytes="+offset+"-").build();
        Call call = client.newCall(request);
        return call;
    }

    /**
     * Called from the constructor after url is set but before progressHandler exists; the listener
     * reads progressHandler only when events arrive.
     */
    public OkHttpClient buildClient(){
        final ProgressListener mListener = new ProgressListener() {
            @Override
            public void onProgress(long downloaded, long total, boolean done) {
                // For 512 of 2048 bytes this logs 25% done.
                Logger.debug("FileDownLoader",String.format("%d%% done\n", (100 * downloaded) / total));
                Logger.debug("FileDownLoader",String.format("%d progress, %d total\n", downloaded, total));
                if(progressHandler!=null) {
                    progress.setProgress(downloaded);
                    progress.setTotal(total);
                    progress.setDone(done);
                    // Progress and total-size events are dispatched with two different codes.
                    progressHandler.dispatch(progress,512);
                }
            }

            @Override
            public void onTotalSize(long total) {
                if(progressHandler!=null) {
                    progress.setTotal(total);
                    progressHandler.dispatch(progress,513);
                }
            }

        };

        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response orignalResponse = chain.proceed(chain.request());
                // Wrapping the body means progress is reported as writeResponse reads it.
                return orignalResponse.newBuilder().body(new ProgressResponseBody(orignalResponse.body(),mListener)).build();
            }
        };

        return NBSOkHttp3Instrumentation.builderInit().addNetworkInterceptor(interceptor).build();
    }

    public void start(final long offset){
        // Replaces the stored call, so cancel affects only the most recent start.
        call = createCall(offset);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Logger.debug("FileDownLoader","download onFailure cur Thread:"+Thread.currentThread().getName());
                if(callback!=null){
                    // A null file signals failure to the callback.
                    callback.onResult(null,null);
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                 Logger.debug("FileDownLoader","download onResponse cur Thread:"+Thread.currentThread().getName());
                // For a resumed download only 206 is accepted; a plain 200 would carry the whole
                // file from byte zero and be written at the wrong position.
                if(!response.isSuccessful() || (offset>0 && response.code()!=206)){
                    response.body().close();
                    if(callback!=null){
                        callback.onResult(null,null);
                    }
                    return;
                }
                // The body is read and written on a background task instead of the OkHttp callback
                // thread.
                AsyncTaskRunner.execute(new AsyncTaskRunner.BackgroundTask() {
                    @Override
                    public Object call() {
                        return download();
                    }
                    public File download() {
                        try {
                            // writeResponse rethrows write errors unchecked. onResult then
                            // receives a null file instead of a partly written one.
                            writeResponse(response,offset);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                        return file;
                    }
                }, new AsyncTaskRunner.ResultCallback<File>() {
                    @Override
                    public void onResult(File file) {
                        if(callback!=null){
                            callback.onResult(file,null);
                        }
                    }
                });

            }
        });
    }

    public void cancel(){
        if(call!=null){
            call.cancel();
        }
    }

    private void writeResponse(Response response,long offset){
        InputStream input = response.body().byteStream();
        FileChannel outputChannel = null;
        ReadableByteChannel inputChannel = null;
        RandomAccessFile outputStream=null;
        FileLock fileLock = null ;
        try {
            // "rwd" mode writes content synchronously; seeking to the offset keeps the bytes
            // already on disk before it.
            outputStream=new RandomAccessFile(file,"rwd");
            outputChannel = outputStream.getChannel();
            outputChannel.position(offset);
            // Takes an exclusive lock on the whole file, waiting until any other process releases
            // its lock.
            fileLock = outputChannel.lock();

            inputChannel = Channels.newChannel(input);
            ByteBuffer buffer = ByteBuffer.allocate(1024);
            // Copies through a 1 KB buffer: flip to write what was read, then clear for the next
            // read.
            while(inputChannel.read(buffer)!=-1){
                buffer.flip();
                outputChannel.write(buffer);
                buffer.clear();
            }
            // Flushes content and metadata to the device before the lock is released.
            outputChannel.force(true);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }finally {
            try {
                // The lock is released before the channels and file are closed.
                if(fileLock!=null){
                    fileLock.release();
                }
                input.close();
                if(outputChannel!=null){
                    outputChannel.close();
                }
                if(outputStream!=null){
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
