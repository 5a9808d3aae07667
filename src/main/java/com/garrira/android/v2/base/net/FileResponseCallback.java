/*
 * Saves a response body into the file given to the constructor on a background task, then reports
 * through onFileReady or onFailure. A precheck that returns false fails at once without starting
 * the copy. A failed copy yields a null result, which is reported as an HttpError with the
 * response URL; onFailure itself does nothing unless overridden.
 */
package com.garrira.android.v2.base.net;

import com.garrira.android.common.view.FileUtils;
import com.garrira.android.http.HttpError;
import com.garrira.android.http.HttpResponse2;
import com.garrira.android.update.AsyncTaskRunner;

import java.io.File;

import retrofit.RetrofitError;

public abstract class FileResponseCallback extends StringCallback {

    private File file;

    @Override
    public void onSuccess(Object o, HttpResponse2 response) {
        // The cast result is passed along, but the body is copied from the raw response into the
        // constructor's file.
        saveResponse((File) o,response);
    }

    public FileResponseCallback(final File file) {
        this.file = file;
    }

    public void saveResponse(final File f,HttpResponse2 httpResponse) {
        final HttpResponse2 response = httpResponse;
        // A false precheck calls onFailure synchronously and starts no background work.
        if(!precheck(response)) {
            onFailure(new HttpError(RetrofitError.unexpectedError(response.getUrl(),new Exception("fail with precheck fail"))));
            return;
        }
        AsyncTaskRunner.execute(new AsyncTaskRunner.BackgroundTask() {
            @Override
            public Object call() {
                return download();
            }
            public File download() {
                try {
                    // Copy errors are printed and reported through onFailure instead of onFileReady.
                    FileUtils.copyToFile(response.getBody().in(), file,false);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                return file;
            }
        }, new AsyncTaskRunner.ResultCallback<File>() {
            @Override
            public void onResult(File file) {
                // A null result means the copy threw and was already printed.
                if (file == null) {
                    onFailure(new HttpError(RetrofitError.unexpectedError(response.getUrl(),new Exception("fail with save fail"))));
                    return;
                }
                try {
                    // Exceptions thrown by onFileReady are printed and not passed on.
                    onFileReady(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Subclasses must override this to learn about precheck or save failures.
     */
    @Override
    public void onFailure(HttpError httpError) {
        //do noop
    }

    public abstract void onFileReady(File file) ;

    /**
     * manual override for extra precheck like http status or content-type,
     * when return false, will call onFailure immediately
     */
    public boolean precheck(HttpResponse2 response) {
        return true;
    }

}
