/*
 * Contract for downloading a single request. The default overloads either supply a listener that
 * does nothing or loop over a set, calling the single-request download for each request in turn.
 */
package dk.pelnevik.pdl;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

public interface DownloadManager<I extends DownloadRequest> {
    /**
     * Shared parent marker for download logging. Implementing classes attach their own class-named
     * marker to it through appendMarker.
     */
    Marker DOWNLOAD_MARKER = MarkerFactory.getMarker("DOWNLOADER");

    DownloadResponse<I> download(I request, DownloadListener<I> listener);

    default DownloadResponse<I> download(I request) {
        return download(request, (request1, totalDownloaded, deltaDownloaded) -> {});
    }

    default Set<DownloadResponse<I>> download(Set<I> requests) {
        return download(requests, (request, totalDownloaded, deltaDownloaded) -> {});
    }

    default Set<DownloadResponse<I>> download(Set<I> requests, DownloadListener<I> listener) {
        // Responses are gathered in a HashSet, so responses that are equal by their equals method
        // appear only once.
        Set<DownloadResponse<I>> responses = new HashSet<>();
        for (I request : requests) {
            responses.add(download(request, listener));
        }

        return responses;
    }

    /**
     * With a non-null marker, a marker named after the class is added as a reference to that same
     * marker object and the object is returned, so the parent marker itself changes.
     */
    static Marker appendMarker(Marker marker, Class<?> clz) {
        if (marker == null) {
            return MarkerFactory.getMarker(clz.getName());
        } else {
            marker.add(MarkerFactory.getMarker(clz.getName()));
            return marker;
        }

    }
}
