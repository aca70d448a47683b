/*
 * Holds a status string and two message strings, msgAr and msgEn, as a plain bean; toString prints
 * all three fields, showing the text null for any field never set.
 */
package app.settings;

public class StatusMessage {
    private String status;
    private String msgAr;

    public String getMsgAr() {
        return msgAr;
    }

    public void setMsgAr(String msgAr) {
        this.msgAr = msgAr;
    }

    public String getMsgEn() {
        return msgEn;
    }

    public void setMsgEn(String msgEn) {
        this.msgEn = msgEn;
    }

    private String msgEn;

    public String getStatus ()
    {
        return status;
    }

    public void setStatus (String status)
    {
        this.status = status;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [status = "+status+", msgAr = "+msgAr+", msgEn = "+msgEn+"]";
    }
}
