/*
 * The contract the text piece uses to hand validated feedback over for sending.
 */
package com.cs.bd.luckydog.core.activity.feedback;

import java.io.File;
import java.util.List;

public interface FeedbackSubmitter {
    void submit(String content, List<File> imgFiles, String contact);
}
