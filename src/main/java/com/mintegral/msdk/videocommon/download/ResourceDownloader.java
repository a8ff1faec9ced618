/*
 * Each download runs on the one worker thread, and its listener is called there once the file is
 * written or the attempt fails. A URL maps to cache/reward_resource/<name-based UUID of its
 * bytes>, and a zip's entries go under that path plus "_files". fileFor, dirFor and cachePath let
 * HtmlResourceCache and ZipResourceCache find the same paths. The cache folder comes from
 * SdkController's context.
 */
package com.mintegral.msdk.videocommon.download;

import com.mintegral.msdk.base.controller.SdkController;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Fetches resources over HTTP, one at a time, into the app's cache folder; a zip is also unzipped into a folder of its own. */
public final class ResourceDownloader {
    private static final ResourceDownloader INSTANCE = new ResourceDownloader();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public interface DownloadListener {
        void onSuccess(String url);

        void onFailed(String msg, String url);
    }

    public static ResourceDownloader getInstance() {
        return INSTANCE;
    }

    public void download(final String url, final DownloadListener listener) {
        // onSuccess sits outside the try, so an exception thrown from it is never turned into an
        // onFailed call. An IOException reaches onFailed as e.toString(), e.g.
        // "java.io.IOException: HTTP 404".
        executor.execute(() -> {
            try {
                fetch(url);
            } catch (IOException e) {
                listener.onFailed(e.toString(), url);
                return;
            }
            listener.onSuccess(url);
        });
    }

    private static void fetch(String url) throws IOException {
        File file = fileFor(url);
        file.getParentFile().mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            // A non-2xx answer throws before anything is written, so a file from an earlier
            // download of this URL stays in place.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } finally {
            connection.disconnect();
        }
        // Matches anywhere in the URL, so "template.zip?btl" is unpacked. A body that is not a zip
        // makes ZipFile throw, and the download fails.
        if (url.contains(".zip")) {
            try (ZipFile zip = new ZipFile(file)) {
                for (ZipEntry entry : Collections.list(zip.entries())) {
                    File out = new File(dirFor(url), entry.getName());
                    if (entry.isDirectory()) {
                        out.mkdirs();
                        continue;
                    }
                    out.getParentFile().mkdirs();
                    try (InputStream in = zip.getInputStream(entry)) {
                        Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    static File fileFor(String url) {
        File folder = new File(SdkController.getInstance().getContext().getCacheDir(), "reward_resource");
        // nameUUIDFromBytes gives an MD5-based version 3 UUID, so "template.zip" and
        // "template.zip?btl" get different files, while repeats of one URL reuse its file.
        return new File(folder, UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)).toString());
    }

    static File dirFor(String url) {
        return new File(fileFor(url).getPath() + "_files");
    }

    static String cachePath(File file) {
        return file.isFile() ? "file://" + file.getAbsolutePath() : "";
    }
}
