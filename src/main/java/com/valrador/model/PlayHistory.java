/*
 * Carries one play history entry and can be passed between Android components as a Parcelable.
 * writeToParcel writes eleven fields in a fixed order, and the Parcel constructor reads them back
 * in that same order; CREATOR calls that constructor when the framework unparcels.
 * playHistoryDataType, totalAmountStr and totalPayoutStr are not written, so a copy built from a
 * Parcel holds PLAY_SLIP and "0.00" for them regardless of what the sender had.
 */
package com.valrador.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PlayHistory implements Parcelable {
    /**
     * Separates TITLE rows from PLAY_SLIP rows, with PLAY_SLIP as the default.
     */
    private PlayHistoryDataType playHistoryDataType;
    private long playID;
    private int playOrder;
    private String playTime;
    private long confirmationNumber;
    private String playInput;
    private String playOutput;
    private String playStatus;

    private String customerPhone;
    private double totalAmount;
    private String totalAmountStr;
    private double totalPayout;
    private String totalPayoutStr;
    private boolean cancelFlag;

    public PlayHistory() {
        playHistoryDataType = PlayHistoryDataType.PLAY_SLIP;
        playID = 0;
        playOrder = 0;
        playTime = "";
        confirmationNumber = 0;
        playInput = "";
        playOutput = "";
        playStatus = "";
        customerPhone = "";
        totalAmount = 0;
        totalAmountStr = "0.00";
        totalPayout = 0;
        totalPayoutStr = "0.00";
        cancelFlag = false;
    }

    /**
     * Defaults are set first so that fields the parcel does not carry still have values. The reads
     * that follow must keep the exact order of writeToParcel, because a Parcel has no field names
     * and a swapped pair would load the wrong data into each field.
     */
    public PlayHistory(Parcel read) {
        playHistoryDataType = PlayHistoryDataType.PLAY_SLIP;
        playID = 0;
        playOrder = 0;
        playTime = "";
        confirmationNumber = 0;
        playInput = "";
        playOutput = "";
        playStatus = "";
        customerPhone = "";
        totalAmount = 0;
        totalAmountStr = "0.00";
        totalPayout = 0;
        totalPayoutStr = "0.00";
        cancelFlag = false;

        playID = read.readLong();
        playOrder = read.readInt();
        playTime = read.readString();
        confirmationNumber = read.readLong();
        playInput = read.readString();
        playOutput = read.readString();
        playStatus = read.readString();
        customerPhone = read.readString();
        totalAmount = read.readDouble();
        totalPayout = read.readDouble();
        // Any nonzero byte reads as true, matching the 1 or 0 written by writeToParcel.
        cancelFlag = (read.readByte() != 0) ? true : false;
    }

    public PlayHistoryDataType getPlayHistoryDataType() {
        return playHistoryDataType;
    }

    public void setPlayHistoryDataType(PlayHistoryDataType playHistoryDataType) {
        this.playHistoryDataType = playHistoryDataType;
    }

    public long getPlayID() {
        return playID;
    }

    public void setPlayID(long playID) {
        this.playID = playID;
    }

    public int getPlayOrder() {
        return playOrder;
    }

    public void setPlayOrder(int playOrder) {
        this.playOrder = playOrder;
    }

    public String getPlayTime() {
        return playTime;
    }

    /**
     * Stored as text and never parsed, so its format is whatever the caller supplies; a null
     * becomes an empty string.
     */
    public void setPlayTime(String playTime) {
        if (playTime == null) {
            this.playTime = "";
        } else {
            this.playTime = playTime;
        }
    }

    public long getConfirmationNumber() {
        return confirmationNumber;
    }

    public void setConfirmationNumber(long confirmationNumber) {
        this.confirmationNumber = confirmationNumber;
    }

    public String getPlayInput() {
        return playInput;
    }

    public void setPlayInput(String playInput) {
        if (playInput == null) {
            this.playInput = "";
        } else {
            this.playInput = playInput;
        }
    }

    public String getPlayOutput() {
        return playOutput;
    }

    public void setPlayOutput(String playOutput) {
        if (playOutput == null) {
            this.playOutput = "";
        } else {
            this.playOutput = playOutput;
        }
    }

    public String getPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus(String playStatus) {
        if (playStatus == null) {
            this.playStatus = "";
        } else {
            this.playStatus = playStatus;
        }
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        if (customerPhone == null) {
            this.customerPhone = "";
        } else {
            this.customerPhone = customerPhone;
        }
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getTotalAmountStr() {
        return totalAmountStr;
    }

    /**
     * A null here becomes an empty string, while the constructor starts this field at "0.00", so
     * readers may see either form.
     */
    public void setTotalAmountStr(String totalAmountStr) {
        if (totalAmountStr == null) {
            this.totalAmountStr = "";
        } else {
            this.totalAmountStr = totalAmountStr;
        }
    }

    public double getTotalPayout() {
        return totalPayout;
    }

    public void setTotalPayout(double totalPayout) {
        this.totalPayout = totalPayout;
    }

    public String getTotalPayoutStr() {
        return totalPayoutStr;
    }

    public void setTotalPayoutStr(String totalPayoutStr) {
        if (totalPayoutStr == null) {
            this.totalPayoutStr = "0.00";
        } else {
            this.totalPayoutStr = totalPayoutStr;
        }
    }

    public boolean isCancelFlag() {
        return cancelFlag;
    }

    public void setCancelFlag(boolean cancelFlag) {
        this.cancelFlag = cancelFlag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel write, int flags) {
        // This write order is the contract with the Parcel constructor. A new field must be added
        // at the same position in both places.
        write.writeLong(playID);
        write.writeInt(playOrder);
        write.writeString(playTime);
        write.writeLong(confirmationNumber);
        write.writeString(playInput);
        write.writeString(playOutput);
        write.writeString(playStatus);
        write.writeString(customerPhone);
        write.writeDouble(totalAmount);
        write.writeDouble(totalPayout);
        // The boolean goes out as a single byte, 1 for true and 0 for false, because the reading
        // side decodes it with readByte.
        write.writeByte((byte) ((cancelFlag == true) ? 1 : 0));
    }

    /**
     * Android finds this public static field by the name CREATOR to rebuild objects, so the name
     * and the static modifier must stay.
     */
    public static final Parcelable.Creator<PlayHistory> CREATOR
            = new Parcelable.Creator<PlayHistory>() {
        public PlayHistory createFromParcel(Parcel read) {
            return new PlayHistory(read);
        }

        public PlayHistory[] newArray(int size) {
            // Returns a typed array of the requested size with every slot null.
            return new PlayHistory[size];
        }
    };

    public enum PlayHistoryDataType {
        TITLE,
        PLAY_SLIP
    }
}
