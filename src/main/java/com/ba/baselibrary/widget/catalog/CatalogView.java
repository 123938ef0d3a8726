/*
 * Editable outline view: it shows a flat list of ICatalogNode items in a RecyclerView, one row per
 * node with its number and title. Each structural edit (add, remove, indent, outdent, move up or
 * down) only changes a node's parent id, sequence number or level and then calls refresh. refresh
 * rebuilds childrenMap from parent ids, rewrites nodes in depth-first order with new levels and
 * numbers, and notifies the adapter. currentIndex and currentSelection are shared with
 * CatalogViewAdapter through ICatalogView, so the rebound list puts focus and cursor back on the
 * edited row. addItem needs a CatalogViewListener to be set first.
 */
package com.ba.baselibrary.widget.catalog;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ba.baselibrary.R;
import com.ba.baselibrary.adapter.BaseRecyclerAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 目录。
 */
public class CatalogView extends LinearLayout implements ICatalogView, View.OnClickListener {
    final String tag = getClass().getSimpleName();
    Context context;

    TextView btnUp;
    TextView btnDown;
    TextView btnUpper;
    TextView btnNext;
    View menuLayout;


    RecyclerView recyclerView;
    CatalogViewAdapter adapter;

    /**
     * Supplies blank nodes for addItem and is told about every node placed by appendChildren;
     * while it is null, addItem does nothing.
     */
    CatalogViewListener listener;

    //控件是否可编辑
    boolean editable = true;


    //项目内容(原始数据)
    List<ICatalogNode> nodes = new ArrayList<>();

    //子项目数据
    //key：父id
    //value：子项目列表
    Map<String, List<ICatalogNode>> childrenMap = new HashMap<>();

    //当前索引，在recyclerView中的位置，与父id、level无关。
    int currentIndex = -1;
    //当前光标位置
    int currentSelection = 0;


    public CatalogView(Context context) {
        this(context, null);
    }

    public CatalogView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CatalogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);

        this.context = context;

        //获取属性
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CatalogView, defStyleAttr, 0);
        // Only the edit attribute is read; if the XML leaves it out, editable keeps its default of
        // true.
        int count = typedArray.getIndexCount();
        for (int i = 0; i < count; i++) {
            int index = typedArray.getIndex(i);
            if (index == R.styleable.CatalogView_edit) {
                //是否可编辑，默认可以
                editable = typedArray.getBoolean(index, true);
            }
        }
        typedArray.recycle();

        LayoutInflater.from(context).inflate(R.layout.view_catalog_view_base, this);

        menuLayout = findViewById(R.id.menuLayout);

        btnUp = findViewById(R.id.btnUp);
        btnDown = findViewById(R.id.btnDown);
        btnUpper = findViewById(R.id.btnUpper);
        btnNext = findViewById(R.id.btnNext);

        btnUp.setOnClickListener(this);
        btnDown.setOnClickListener(this);
        btnUpper.setOnClickListener(this);
        btnNext.setOnClickListener(this);

        //列表
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter holds this same nodes list object, which is why buildTree clears and refills
        // it in place instead of replacing it.
        adapter = new CatalogViewAdapter(this.context, nodes, editable, this);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // When the list loses height, for example when a soft keyboard opens, the current
                // row is scrolled back into view 100 ms later.
                if (bottom < oldBottom) {
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.scrollToPosition(currentIndex);
                        }
                    }, 100);
                }
            }
        });

        // The move and indent buttons only appear in editable mode.
        menuLayout.setVisibility(editable ? View.VISIBLE : View.GONE);
    }

    /**
     * Called by the adapter on Enter. The new node becomes a sibling of node with node's number
     * plus one. That number ties with the old next sibling, and the stable sort in appendChildren
     * keeps list order. Example: siblings 1,2,3, Enter on 2 gives flat order 2,new(3),old(3),
     * which is renumbered to 1,2,3,4.
     */
    @Override
    public void addItem(ICatalogNode node, int position, String title) {
        ICatalogNode newNode = null;
        if (listener != null) {
            newNode = listener.newInstance();
        }

        if (newNode == null) {
            return;
        }

        //同级，平级后向插入
        //级别、父id
        newNode.setNodeFarId_(node.getNodeFarId_());
        newNode.setNodeSerNum_(node.getNodeSerNum_() + 1);

        newNode.setNodeTitle_(title);
        newNode.setNodeId_(UUID.randomUUID().toString());

        // A position past the end appends.
        if (position > nodes.size() - 1) {
            nodes.add(newNode);
        } else {
            nodes.add(position, newNode);
        }

        // The new row becomes current with its cursor at the start, so the adapter focuses it on
        // rebind.
        currentIndex = position;
        currentSelection = 0;

        refresh();
    }

    /**
     * 向后缩进
     * 搜寻上一个同级，转移为他的子级
     */
    public void indent() {
        // The first row has no earlier row to nest under.
        if (currentIndex < 1) {
            return;
        }

        // Saves the current row's cursor so the rebind can restore it.
        getCurrentSelectionByView();

        ICatalogNode node = nodes.get(currentIndex);

        // Walks backwards. The first earlier row at the same level becomes the new parent. If a
        // shallower row comes first, there is no earlier sibling and nothing changes.
        for (int i = currentIndex - 1; i >= 0; i--) {
            ICatalogNode n = nodes.get(i);

            if (n.getNodeLevel_() == node.getNodeLevel_()) {
                //放在上一个同级的后面
                node.setNodeFarId_(n.getNodeId_());

                if (childrenMap.containsKey(n.getNodeId_())) {
                    // Goes after the parent's existing children: with 2 children it gets number 3.
                    node.setNodeSerNum_(childrenMap.get(n.getNodeId_()).size() + 1);
                } else {
                    node.setNodeSerNum_(1);
                }

                // refresh recomputes the level as parent depth plus one, so two rows at level 2
                // leave the moved one at level 3.
                node.setNodeLevel_(n.getNodeLevel_());

                refresh();
                break;
            } else if (n.getNodeLevel_() < node.getNodeLevel_()) {
                break;
            }
        }
    }

    /**
     * 上移
     * 寻找上一个同级，交换位置
     */
    public void moveUp() {
        if (currentIndex < 1) {
            return;
        }

        getCurrentSelectionByView();

        ICatalogNode node = nodes.get(currentIndex);
        // Number 1 is already first among its siblings.
        if (node.getNodeSerNum_() <= 1) {
            return;
        }

        for (int i = currentIndex - 1; i >= 0; i--) {
            ICatalogNode n = nodes.get(i);

            // The nearest earlier row with the same parent is the previous sibling. Its row is
            // where this node's block starts once the numbers are swapped and the tree is rebuilt.
            if (n.getNodeFarId_().equals(node.getNodeFarId_())) {
                //交换
                currentIndex = i;

                int serNum = n.getNodeSerNum_();
                n.setNodeSerNum_(node.getNodeSerNum_());
                node.setNodeSerNum_(serNum);

                refresh();
                break;
            }
        }
    }

    /**
     * 下移
     * 寻找下一个同级，交换位置
     */
    public void moveDown() {
        if (currentIndex >= nodes.size() - 1) {
            return;
        }

        getCurrentSelectionByView();

        ICatalogNode node = nodes.get(currentIndex);

        //搜寻同级
        boolean found = false;
        int i = currentIndex + 1;
        while (i < nodes.size()) {
            ICatalogNode n = nodes.get(i);
            // A shallower row ends the parent's block, so there is no next sibling.
            if (n.getNodeLevel_() < node.getNodeLevel_()) {
                break;
            }

            if (n.getNodeFarId_().equals(node.getNodeFarId_())) {
                found = true;
                break;
            }

            i++;
        }

        if (found) {
            //只需要交换位置即可
            ICatalogNode n = nodes.get(i);

            //光标移到该同级最后一个子项的位置
            currentIndex = i;
            // Example: a node at row 3 with no children, and a sibling at row 4 with children at
            // rows 5 and 6. currentIndex becomes 6, where the node lands after the three-row
            // sibling block moves ahead of it.
            while (i + 1 < nodes.size() && nodes.get(i + 1).getNodeLevel_() > node.getNodeLevel_()) {
                currentIndex = i + 1;
                i++;
            }

            int serNum = n.getNodeSerNum_();
            n.setNodeSerNum_(node.getNodeSerNum_());
            node.setNodeSerNum_(serNum);

            refresh();
        }
    }

    /**
     * 向前缩进
     * 搜寻父级，移到父级的同级
     */
    public void outdent() {
        if (currentIndex < 1) {
            return;
        }

        getCurrentSelectionByView();

        ICatalogNode node = nodes.get(currentIndex);

        for (int i = currentIndex - 1; i >= 0; i--) {
            ICatalogNode n = nodes.get(i);

            // The nearest earlier shallower row is the parent. The node takes the grandparent id
            // and the parent's number plus one. It sits before the parent's old next sibling in
            // list order, so the stable sort places it right after the parent.
            if (n.getNodeLevel_() < node.getNodeLevel_()) {
                //放在父级的后面
                node.setNodeFarId_(n.getNodeFarId_());
                node.setNodeSerNum_(n.getNodeSerNum_() + 1);
                node.setNodeLevel_(n.getNodeLevel_());

                // Uses the child count from the map as it is before refresh: a parent at row 4
                // with 3 children gives row 7.
                currentIndex = i + childrenMap.get(n.getNodeId_()).size();

                refresh();
                break;
            }
        }
    }

    /**
     * Every edit goes through here. Order comes from node fields, and the current list order only
     * decides ties between equal numbers.
     */
    public void refresh() {
        buildTree(nodes);
    }

    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public int getCurrentSelection() {
        return currentSelection;
    }

    /**
     * If the current row isn't laid out, or currentIndex is -1, the exception is printed and the
     * previous currentSelection is kept.
     */
    public int getCurrentSelectionByView() {
        try {
            View view = recyclerView.getLayoutManager().findViewByPosition(currentIndex);
            EditText edittext = view.findViewById(R.id.title);
            currentSelection = edittext.getSelectionStart();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return currentSelection;
    }

    public List<ICatalogNode> getNodeList() {
        return nodes;
    }

    /**
     * Serializes the current ordered flat list; which fields appear depends on the node class in
     * use.
     */
    public String getText() {
        return new Gson().toJson(nodes);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnUp) {
            moveUp();
        } else if (v.getId() == R.id.btnDown) {
            moveDown();
        } else if (v.getId() == R.id.btnUpper) {
            // btnUpper outdents and btnNext indents.
            outdent();
        } else if (v.getId() == R.id.btnNext) {
            indent();
        }
    }

    @Override
    public void removeItem(int position, String title) {
        ICatalogNode node = nodes.get(position);
        // A node that still has children stays in place.
        if (childrenMap.containsKey(node.getNodeId_()) && childrenMap.get(node.getNodeId_()).size() > 0) {
            //有子集，先删除子集
            return;
        }

        // Sibling numbers are closed up by refresh afterwards.
        nodes.remove(position);

        if (position > 0) {
            currentIndex = position - 1;

            ICatalogNode tempNode = nodes.get(currentIndex);
            // The remaining text is joined onto the row above, with the cursor at the join:
            // "Intro" plus "duction" gives "Introduction" with the cursor at 5.
            currentSelection = tempNode.getNodeTitle_().length();
            nodes.get(currentIndex).setNodeTitle_(tempNode.getNodeTitle_() + title);
        } else {
            // Removing the first row focuses the new first row at its start.
            currentIndex = 0;
            currentSelection = 0;
        }

        refresh();
    }

    public void setCatalogViewItemClickListener(BaseRecyclerAdapter.OnRecyclerViewItemClickListener listener) {
        adapter.setOnRecyclerViewItemClickListener(listener);
    }

    public void setCatalogViewListener(CatalogViewListener listener) {
        this.listener = listener;
    }

    /**
     * Called by the adapter when a row gains focus; this only stores the position and does not
     * refresh.
     */
    @Override
    public void setCurrentIndex(int index, int selection) {
        this.currentIndex = index;
        this.currentSelection = selection;
    }

    /**
     * Every element must implement ICatalogNode because buildTree casts it. At least one node must
     * be reachable from the top level, since the last row is read to set the cursor at the end of
     * its title.
     */
    public <Node> void setText(List<Node> list) {
        buildTree(list);

        currentIndex = nodes.size() - 1;

        ICatalogNode node = nodes.get(currentIndex);
        if (!TextUtils.isEmpty(node.getNodeTitle_())) {
            currentSelection = node.getNodeTitle_().length();
        } else {
            currentSelection = 0;
        }
    }

    /**
     * Keeps the model in step with typing; there is no refresh, so the row isn't rebound while the
     * user edits it.
     */
    @Override
    public void setTitle(int position, String title) {
        ICatalogNode node = nodes.get(position);
        node.setNodeTitle_(title);
    }

    /**
     * 将list转换为树型
     * 光靠子项中的level无法转换，当拖动父项的时候子项的等级也要随着去变化。所以先通过FAR_ID从默认根项拿到一层树，再遍历递归
     */
    private <Node> void buildTree(List<Node> list) {
        // The map is rebuilt from scratch on every call, with each parent's children in input
        // order.
        childrenMap.clear();

        //通过farId映射
        for (int i = 0; i < list.size(); i++) {
            ICatalogNode node = (ICatalogNode) (list.get(i));

            if (childrenMap.containsKey(node.getNodeFarId_())) {
                childrenMap.get(node.getNodeFarId_()).add(node);
            } else {
                List<ICatalogNode> siblings = new ArrayList<>();
                siblings.add(node);
                childrenMap.put(node.getNodeFarId_(), siblings);
            }
        }

        List<ICatalogNode> orderedNodes = new ArrayList<>();

        // Starts from nodes whose parent id is empty, the key appendChildren uses when its node is
        // null. A node whose parent id matches no reachable node is dropped from the result.
        appendChildren(orderedNodes, null, 0);

        // orderedNodes is built separately because list may be nodes itself.
        nodes.clear();
        nodes.addAll(orderedNodes);

        adapter.notifyDataSetChanged();
    }

    /**
     * 添加子集
     */
    private void appendChildren(List<ICatalogNode> list, ICatalogNode node, int level) {
        String id = "";
        String serNumStr = "";
        if (node != null) {
            id = node.getNodeId_();
            serNumStr = node.getNodeSerNumStr_();
        }

        if (childrenMap.containsKey(id)) {
            List<ICatalogNode> children = childrenMap.get(id);

            // Collections.sort is stable, so equal numbers keep input order, which addItem and
            // outdent depend on.
            Collections.sort(children, new Comparator<ICatalogNode>() {
                @Override
                public int compare(ICatalogNode o1, ICatalogNode o2) {
                    return o1.getNodeSerNum_() - o2.getNodeSerNum_();
                }
            });

            if (node != null) {
                node.setNodeChildsCount_(children.size());
            }

            for (int i = 0; i < children.size(); i++) {
                ICatalogNode n = children.get(i);
                // Levels and numbers are recomputed here as depth and 1..n, so values stored
                // earlier only serve as sort keys.
                n.setNodeLevel_(level + 1);
                n.setNodeSerNum_(i + 1);
                if (TextUtils.isEmpty(serNumStr)) {
                    n.setNodeSerNumStr_(n.getNodeSerNum_() + "");
                } else {
                    // Each level adds four spaces of indent: parent "2" and child 3 give "
                    // 2.3", and that child's first child gets "        2.3.1".
                    n.setNodeSerNumStr_("    " + serNumStr + "." + n.getNodeSerNum_());
                }

                list.add(n);

                appendChildren(list, n, level + 1);

                // Runs after the child's own subtree is appended. The parent is null for top-level
                // nodes and i is zero-based.
                if (listener != null) {
                    listener.setCatalogNode(node, n, i);
                }
            }
        }
    }

    /**
     * newInstance supplies the node that addItem fills in; setCatalogNode is called for every node
     * placed during a rebuild.
     */
    public interface CatalogViewListener {
        ICatalogNode newInstance();

        void setCatalogNode(ICatalogNode parentNode, ICatalogNode node, int serNum);
    }
}
