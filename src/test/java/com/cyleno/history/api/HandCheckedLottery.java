package com.cyleno.history.api;

import com.cyleno.core.api.LotteryManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertTrue;

/** The hand-checked 3-of-9 lottery the history tests share: 1 2 3 / 4 5 6 / 1 4 7 / 2 5 8 / 1 5 9. */
public final class HandCheckedLottery {

    /**
     * Holds only the shared lottery file, so it is never instantiated.
     */
    private HandCheckedLottery() {
    }

    /** Writes the lottery file {@code test.txt} into {@code tmp} and opens it. */
    public static File open(TemporaryFolder tmp) throws IOException {
        // TemporaryFolder.newFile throws IOException if test.txt already exists, so open can run
        // only once per folder.
        File f = tmp.newFile("test.txt");
        // A header line, then one "date;numbers" line per draw, oldest first. The history tests
        // count their draws in this order.
        Files.write(f.toPath(), Arrays.asList("Test;3;1;9", "2020-01-01;1 2 3", "2020-01-02;4 5 6",
                "2020-01-03;1 4 7", "2020-01-04;2 5 8", "2020-01-05;1 5 9"), StandardCharsets.UTF_8);
        // Fails early if the lottery cannot be opened, rather than letting later assertions run
        // against no current lottery.
        assertTrue(LotteryManager.getDefault().open(f));
        return f;
    }
}
