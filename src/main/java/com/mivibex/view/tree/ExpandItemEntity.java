package com.mivibex.view.tree;

/**
 * One row of an upload list: a file (name under filePath) with its upload status text (detail),
 * its tick, its upload percent and whether it has been uploaded. id and pId place the row in the
 * tree (TreeListViewAdapter reads them by name): the title row is 1 under 0, each file 2 under 1.
 */
public class ExpandItemEntity {

    private int id;
    private int pId;
    private String name;
    private String detail;
    private boolean check;
    private int percent;
    private String filePath;
    private boolean uploadSuccess;

    public ExpandItemEntity(String name, String detail, boolean check, int percent) {
        this.name = name;
        this.detail = detail;
        this.check = check;
        this.percent = percent;
    }

    public ExpandItemEntity(int id, int pId, String name, String detail, int percent) {
        this.id = id;
        this.pId = pId;
        this.name = name;
        this.detail = detail;
        this.percent = percent;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getpId() {
        return pId;
    }

    public void setpId(int pId) {
        this.pId = pId;
    }

    public String getName() {
        return name;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isUploadSuccess() {
        return uploadSuccess;
    }

    public void setUploadSuccess(boolean uploadSuccess) {
        this.uploadSuccess = uploadSuccess;
    }
}
