/*
 * Holds the byte counts for one download: total, downloaded, validated and extracted. Only the
 * total and downloaded counts are set here directly. The override method writes all four counts
 * into another instance, taking each supplied value or falling back to this instance's own.
 * Equality and hashing use all four counts, so two objects are equal only when every count
 * matches.
 */
package com.mirelix.French.library.operation;

/**
 * Contains information about the progress (bytes downloaded etc) of an ongoing download.
 */
public class DownloadProgress
{
    private long _totalBytes = 0;
    private long _bytesDownloaded = 0;
    private long _bytesValidated = 0;
    private long _bytesExtracted = 0;

    public DownloadProgress(long totalBytes) {
        _totalBytes = totalBytes;
    }

    protected void setBytesDownloaded(long bytesDownloaded) {
        _bytesDownloaded = bytesDownloaded;
    }

    public long getTotalBytes()
    {
        return _totalBytes;
    }

    public long getBytesDownloaded()
    {
        return _bytesDownloaded;
    }

    public long getBytesValidated()
    {
        return _bytesValidated;
    }

    public long getBytesExtracted()
    {
        return _bytesExtracted;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Each long is folded to an int by XORing its high and low halves; a value of 5 stays 5
        // because its high half is zero.
        result = prime * result + (int) (_bytesDownloaded ^ (_bytesDownloaded >>> 32));
        result = prime * result + (int) (_bytesExtracted ^ (_bytesExtracted >>> 32));
        result = prime * result + (int) (_bytesValidated ^ (_bytesValidated >>> 32));
        result = prime * result + (int) (_totalBytes ^ (_totalBytes >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;

        if (obj == null || getClass() != obj.getClass()) return false;

        DownloadProgress other = (DownloadProgress) obj;
        if (_bytesDownloaded != other._bytesDownloaded)
            return false;
        else if (_bytesExtracted != other._bytesExtracted)
            return false;
        else if (_bytesValidated != other._bytesValidated)
            return false;
        else if (_totalBytes != other._totalBytes)
            return false;

        return true;
    }

    /**
     * The target receives every count, and this object is left unchanged. On an object with total
     * 1000, override(p, null, 200L, null, null) gives p a total of 1000, a downloaded count of
     * 200, and this object's validated and extracted counts.
     */
    protected void override(DownloadProgress bytesProgress, Long totalBytes, Long bytesDownloaded, Long bytesExtracted, Long bytesValidated)
    {
        bytesProgress._totalBytes = totalBytes != null ? totalBytes : this._totalBytes;
        bytesProgress._bytesDownloaded = bytesDownloaded != null ? bytesDownloaded : this._bytesDownloaded;
        bytesProgress._bytesValidated = bytesValidated != null ? bytesValidated : this._bytesValidated;
        bytesProgress._bytesExtracted = bytesExtracted != null ? bytesExtracted : this._bytesExtracted;
    }


}
