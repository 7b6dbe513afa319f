package app.background;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * This is an application interceptor that repeats the whole call on the same Request. It blocks
 * the calling thread while it sleeps between attempts.
 */
public class RetryInterceptor implements Interceptor {
    private final int maxRetries;
    private final long retryDelayMs;
    
    public RetryInterceptor(int maxRetries, long retryDelayMs) {
        this.maxRetries = maxRetries;
        this.retryDelayMs = retryDelayMs;
    }
    
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = null;
        IOException exception = null;
        
        // The loop runs maxRetries + 1 times because attempt 0 is the first try. A maxRetries of 0
        // means a single attempt with no sleep.
        for (int attempt = 0; attempt <= maxRetries; attempt++) {
            try {
                if (attempt > 0) {
                    // Exponential backoff
                    long delay = retryDelayMs * (long)Math.pow(2, attempt - 1);
                    Thread.sleep(delay);
                }
                
                response = chain.proceed(request);
                
                // Don't retry if it's a client error (4xx) except for 408 (timeout) and 429 (too many requests)
                if (response.isSuccessful() || 
                    (response.code() >= 400 && response.code() < 500 && 
                     response.code() != 408 && response.code() != 429)) {
                    return response;
                }
                
                // Close the response body if we're going to retry
                if (attempt < maxRetries) {
                    response.close();
                    response = null;
                }
            } catch (IOException e) {
                // An I/O failure is kept and the loop goes on. If a later attempt produced a
                // response, that response wins over the stored exception.
                exception = e;
            } catch (InterruptedException e) {
                // The interrupt flag is restored so the calling thread still sees the interrupt.
                // OkHttp then gets an IOException instead of a checked InterruptedException.
                Thread.currentThread().interrupt();
                throw new IOException("Retry interrupted", e);
            }
        }
        
        // If we've retried all attempts and still have a response, return it
        if (response != null) {
            return response;
        }
        
        // If we never got a response, throw the last exception
        if (exception != null) {
            throw exception;
        }
        
        // This is reached only when every attempt ended with neither a response nor an
        // IOException.
        throw new IOException("Failed after " + maxRetries + " retries");
    }
}
