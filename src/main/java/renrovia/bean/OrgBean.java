/*
 * Holds one node of a tree. Each field carries its own marker annotation, so annotation-driven
 * code can pick out the node's id, pId, label, target, checked state, SFMC, badge and addChild
 * values. The class is a plain mutable holder with a full constructor and getters and setters.
 */
package renrovia.bean;

import renrovia.utils.annotation.AddChild;
import renrovia.utils.annotation.TreeNodeBadge;
import renrovia.utils.annotation.TreeNodeChecked;
import renrovia.utils.annotation.TreeNodeId;
import renrovia.utils.annotation.TreeNodeLabel;
import renrovia.utils.annotation.TreeNodePid;
import renrovia.utils.annotation.TreeNodeSFMC;
import renrovia.utils.annotation.TreeNodeTarget;

public class OrgBean {

    @TreeNodeId
    private int id;

    @TreeNodePid
    private int pId;

    @TreeNodeLabel
    private String lable;

    @TreeNodeTarget
    private String targetID;

    @TreeNodeChecked
    private boolean isChecked;

    @TreeNodeSFMC
    private String SFMC;

    @TreeNodeBadge
    private String Badge;

    @AddChild
    private String addChild;

    /**
     * Assigns all eight fields in declaration order. Five of the parameters are Strings, so
     * swapped arguments still compile.
     */
    public OrgBean(int id, int pId, String lable, String targetID, boolean isChecked, String SFMC, String Badge, String addChild) {
        this.id = id;
        this.pId = pId;
        this.lable = lable;
        this.targetID = targetID;
        this.isChecked = isChecked;
        this.SFMC = SFMC;
        this.Badge = Badge;
        this.addChild = addChild;
    }

    public String getBadge() {
        return Badge;
    }

    public void setBadge(String badge) {
        Badge = badge;
    }

    public String getAddChild() {
        return addChild;
    }

    public void setAddChild(String addChild) {
        this.addChild = addChild;
    }

    public String getSFMC() {
        return SFMC;
    }

    public void setSFMC(String SFMC) {
        this.SFMC = SFMC;
    }

    /**
     * The getter and setter drop the "is" prefix of the field: isChecked() reads it and setChecked
     * writes it.
     */
    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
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

    public String getLable() {
        return lable;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    public String getTargetID() {
        return targetID;
    }

    public void setTargetID(String targetID) {
        this.targetID = targetID;
    }

}
