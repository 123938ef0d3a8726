/*
 * Contract for an outline item. CatalogView links nodes by id and parent id, and rewrites level,
 * sequence number, number string and child count on each rebuild. The title and title color are
 * what rows display.
 */
package com.ba.baselibrary.widget.catalog;

public interface ICatalogNode {
    String getNodeFarId_();

    String getNodeId_();

    String getNodeSerNumStr_();

    String getNodeTitleColor_();

    String getNodeTitle_();

    int getNodeLevel_();

    int getNodeSerNum_();

    void setNodeChildsCount_(int childsCount);

    void setNodeFarId_(String nodeFarId_);

    void setNodeId_(String nodeId_);

    void setNodeLevel_(int nodeLevel_);

    void setNodeSerNumStr_(String nodeSerNumStr_);

    void setNodeSerNum_(int nodeSerNum_);

    void setNodeTitle_(String nodeTitle_);
}
