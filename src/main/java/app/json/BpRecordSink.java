package app.json;

/**
 * Receiver of the records BpFileListAdapter.countRecords finds in the selected files. The adapter
 * only keeps it; no member is called.
 */
public interface BpRecordSink {
}
