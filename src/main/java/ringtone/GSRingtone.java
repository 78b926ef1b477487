package ringtone;

/**
 * One bundled ringtone: its raw file name (with ".mp3") and the name shown in the list.
 */
public class GSRingtone {

    public String RAW_FILE_NAME;
    public String SHOW_FILENAME;

    public GSRingtone(String rawFile, String showFileName) {
        this.RAW_FILE_NAME = rawFile;
        this.SHOW_FILENAME = showFileName;
    }
}
