/*
 * A cancellation exception tied to the job that caused it, optionally wrapping a cause. It skips
 * stack-trace capture and compares and hashes by message, job and cause together. As a result, two
 * separately created instances with the same job, message and cause are equal.
 */
package app.core;

import java.util.concurrent.CancellationException;

public final class JobCancellationException extends CancellationException implements CoroutineThrowable {
    public final transient JobHandle job;

    public JobCancellationException(String message, Throwable cause, JobHandle job) {
        super(message);
        this.job = job;
        if (cause != null) {
            super.initCause(cause);
        }
    }

    @Override
    public Throwable fillInStackTrace() {
        // Setting an empty array avoids the cost of capturing frames, so getStackTrace returns no
        // elements.
        StackTraceElement[] stackTraceElementArr = new StackTraceElement[0];
        setStackTrace(stackTraceElementArr);
        return this;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof JobCancellationException) {
            JobCancellationException that = (JobCancellationException) other;
            if (KotlinChecks.areEqual(that.getMessage(), getMessage()) && KotlinChecks.areEqual(that.job, this.job) && KotlinChecks.areEqual(that.getCause(), getCause())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hashCode;
        String message = getMessage();
        // Unlike equals, hashing needs a non-null job, or job.hashCode() throws
        // NullPointerException. The message must also pass checkNotNull first.
        KotlinChecks.checkNotNull(message);
        hashCode = (message.hashCode() * 31 + this.job.hashCode()) * 31;
        Throwable cause = getCause();
        return hashCode + (cause != null ? cause.hashCode() : 0);
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder;
        stringBuilder = new StringBuilder();
        stringBuilder.append(super.toString());
        stringBuilder.append("; job=");
        stringBuilder.append(this.job);
        return stringBuilder.toString();
    }
}
