/*
 * Draws a tree of IHierarchyNote items as an indented left-to-right chart, and lets the user
 * scroll, fling and tap it. A flat list is grouped by parent id into notesByFarId. Each draw
 * clears cells and calls drawNote on the root, which recursively measures, draws and records one
 * TextCell per node, widens contentWidth and returns the subtree height as contentHeight.
 * GestureDetector sends touches back into this class: scrolls and flings move a scroll offset
 * clamped to those content sizes, and taps are hit-tested against the cells of the last draw. Set
 * the data, then call onNotify to redraw.
 */
package com.ba.baselibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ba.baselibrary.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HierarchyChartView extends View implements GestureDetector.OnGestureListener {
    public static final String TAG = "HierarchyChartView";
    /**
     * Pixel gaps around each node's text: top and bottom add to a node's band height, and left and
     * right widen its cell and push its children right.
     */
    public static final float NOTE_PADDING_TOP = 15f;
    public static final float NOTE_PADDING_BOTTOM = 15f;
    public static final float NOTE_PADDING_LEFT = 20f;
    public static final float NOTE_PADDING_RIGHT = 20f;
    public HierarchyChartView(Context context) {
        this(context, null);
    }

    public HierarchyChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HierarchyChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Nodes link by id: a node whose parent id equals another node's id is drawn as that node's
     * child, and siblings are ordered by serial number.
     */
    public interface IHierarchyNote{
        /**
         * 节点名称
         * @return
         */
        String getHierarchyNoteName_();

        /**
         * 节点主键Id
         * @return
         */
        String getHierarchyNoteId_();

        /**
         * 节点父Id
         * @return
         */
        String getHierarchyNoteFarId_();

        /**
         * 文字颜色 16进制 如果是0，则被忽略
         * @return
         * 优先级最高
         */
        int getHierarchyNoteTextColor_();

        /**
         * 序号 用于排序
         * @return
         */
        int getHierarchyNoteSerNum_();
    }

    /**
     * index is the cell's position in cells, which follows drawing order. Every child is added
     * before its parent, so it is not a position in the source list.
     */
    public interface OnItemClickListener{
        void onItemClick(TextCell cell,int index);
        void onItemLongClick(TextCell cell,int index);
    }

    /**
     * Hit rectangle of one drawn node in content coordinates, before scrolling. drawNote fills the
     * bounds, the text and the node as data; the colors stay 0 unless a caller sets them.
     */
    public class TextCell{
        float left;
        float top;
        float right;
        float bottom;
        String text;
        int textColor = 0;
        int bgColor = 0;
        Object data;

        public void setBgColor(int bgColor) {
            this.bgColor = bgColor;
        }

        public int getBgColor() {
            return bgColor;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public Object getData() {
            return data;
        }

        public void setLeft(float left) {
            this.left = left;
        }

        public void setBottom(float bottom) {
            this.bottom = bottom;
        }

        public void setRight(float right) {
            this.right = right;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

        public void setTop(float top) {
            this.top = top;
        }


        public float getBottom() {
            return bottom;
        }

        public float getLeft() {
            return left;
        }

        public float getRight() {
            return right;
        }

        public String getText() {
            return text;
        }

        public int getTextColor() {
            return textColor;
        }

        public float getTop() {
            return top;
        }

        /**
         * Note the argument order: left, right, top, bottom. It returns this so creation and
         * placement can chain.
         */
        public TextCell setLocationInView(float left,float right,float top,float bottom){
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
            return this;
        }
    }

    IHierarchyNote rootNote;
    /**
     * Rebuilt on every draw and searched by onClickView, so taps match what was last drawn.
     */
    List<TextCell> cells = new ArrayList<>();

    int colorCount = 4;
    /**
     * Indexed by level % colorCount, so colorCount must not exceed the table lengths; level 5 uses
     * index 1, text size 46.
     */
    int [] levelColors = {Color.parseColor("#222222"),Color.parseColor("#444444"),Color.parseColor("#666666"),Color.parseColor("#888888")};
    float [] levelTextSizes = {50,46,42,38};
    /**
     * Gap before a node's children, and the radius of the bracket arcs in onDrawNoteLine.
     */
    int levelIndent = 40;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // A touch stops a running fling. Returning true is required; otherwise GestureDetector
        // gets no further events for this gesture.
        removeCallbacks(flingRunnable);
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Type 0 means a tap and type 1 a long press in onClickView.
        onClickView(e,0);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // GestureDetector distances are the previous position minus the current one, so dragging
        // up gives a positive distanceY, raises scrollY and shows lower content.
        onScroll(distanceX,distanceY);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        onClickView(e,1);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        onFling(velocityX,velocityY);
        return true;
    }

    /**
     * Filled by transformListIntoMap; drawNote looks up a node's own id here to find its children.
     */
    Map<String,List<IHierarchyNote>> notesByFarId = new LinkedHashMap<>();
    /**
     * Raised but never lowered by drawNote, while contentHeight is replaced each draw; both bound
     * scrolling.
     */
    float contentWidth;
    float contentHeight;
    float viewWidth;
    float viewHeight;
    /**
     * Offset in content pixels, kept by onScroll between 0 and content minus view, and added to
     * touch points in onClickView.
     */
    float scrollX = 0;
    float scrollY = 0;
    OnItemClickListener itemClickListener;
    /**
     * Pending fling step, kept so that a touch or a new fling can cancel it.
     */
    Runnable flingRunnable;

    public void setHierarchyNoteRoot(IHierarchyNote note){
        // Only stores the root; nothing is redrawn until onNotify.
        rootNote=note;
    }

    public void setHierarchyNoteList(List<IHierarchyNote> list){
        // An existing root is kept. Otherwise the first list item becomes the root, so set the
        // root first if the list does not start with it.
        if (rootNote == null){
            if (list != null && list.size() > 0){
                setHierarchyNoteRoot(list.get(0));
            }
        }
        transformListIntoMap(list);
    }


    public void transformListIntoMap(List<IHierarchyNote> list){
        // The grouping is rebuilt from scratch, and list must not be null. LinkedHashMap keeps
        // parent ids in first-seen order and each group in list order until drawNote sorts it.
        notesByFarId.clear();
        for (int a=0;a<list.size();a++){
            IHierarchyNote note = list.get(a);
            // A new group is created when the parent id is absent or mapped to null.
            if(!( notesByFarId.containsKey(note.getHierarchyNoteFarId_()) && notesByFarId.get(note.getHierarchyNoteFarId_()) != null)){
                notesByFarId.put(note.getHierarchyNoteFarId_(),new ArrayList<IHierarchyNote>());
            }
            notesByFarId.get(note.getHierarchyNoteFarId_()).add(note);
        }

    }

    /**
     * 画节点及其子节点
     * @param startX 节点区域左侧坐标
     * @param startY 节点区域顶部坐标
     * @return 返回当前层节点的顶端距离当前层最低层节点的距离
     */
    public float drawNote(Canvas canvas , float startX , float startY,int level, IHierarchyNote note){
        if (note == null){//没有节点
            return 0;
        }
        LogUtils.d(TAG,"noteName:" + note.getHierarchyNoteName_() + "    startX:" + startX + ",startY:"+startY);
        int color = levelColors[level % colorCount];
        float textSize = levelTextSizes[ level % colorCount];
        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);
        // A non-zero node color overrides the level color.
        if (note.getHierarchyNoteTextColor_() != 0){
            paint.setColor(note.getHierarchyNoteTextColor_());
        }else{
            paint.setColor(color);
        }
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.LEFT);
        float noteWidth = paint.measureText(note.getHierarchyNoteName_());
        // Height starts at the top padding. A leaf then adds one text size, a parent adds its
        // children's heights, and both add the bottom padding: a level-0 leaf is 15 + 50 + 15 =
        // 80.
        float noteHeight = NOTE_PADDING_TOP;
        LogUtils.d(TAG, "1  noteHeight:" + noteHeight);
        List<IHierarchyNote>list;//子节点
        if (notesByFarId.containsKey(note.getHierarchyNoteId_()) && (list = notesByFarId.get(note.getHierarchyNoteId_())) != null && list.size() != 0){//有子节点
            // Children start past this node's padded text plus levelIndent: a 100 px name at x 0
            // puts them at 0 + 100 + 20 + 20 + 40 = 180.
            float childStartX = startX + noteWidth + NOTE_PADDING_LEFT  + NOTE_PADDING_RIGHT +levelIndent;
            // Sorts the stored group in place on every draw, ascending by serial number.
            Collections.sort(list, new Comparator<IHierarchyNote>() {
                @Override
                public int compare(IHierarchyNote o1, IHierarchyNote o2) {
                    return o1.getHierarchyNoteSerNum_() - o2.getHierarchyNoteSerNum_();
                }
            });
            for (int a = 0;a < list.size();a++){
                // Each child starts right below the previous sibling's band, because noteHeight
                // grows by each returned subtree height.
                float childHeight = drawNote(canvas,childStartX,startY + noteHeight,level + 1,list.get(a));
                noteHeight +=childHeight;
                LogUtils.d(TAG, "2  noteHeight:" + noteHeight);
            }
            // The bracket is drawn only for two or more children. It runs from half a text size
            // below the top padding to half a text size above the end of the last child's band.
            if (list.size() > 1){
                float leftLineStartX = startX + NOTE_PADDING_LEFT + NOTE_PADDING_RIGHT +noteWidth;
                onDrawNoteLine(canvas,leftLineStartX,startY+NOTE_PADDING_TOP + (textSize/2),leftLineStartX + levelIndent,startY + (noteHeight - (textSize/2) ),color);
            }
        }else{
            noteHeight += textSize;
        }
        noteHeight +=NOTE_PADDING_BOTTOM;
        LogUtils.d(TAG, "3  noteHeight:" + noteHeight);
        if (contentWidth < startX + noteWidth + NOTE_PADDING_LEFT  + NOTE_PADDING_RIGHT +levelIndent){
            contentWidth = startX + noteWidth + NOTE_PADDING_LEFT  + NOTE_PADDING_RIGHT +levelIndent;
        }
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Distance from the text's vertical centre to its baseline, so the name is centred in the
        // node's band; a parent's name therefore sits midway down its subtree.
        float offsetY = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        // The cell spans the node's whole band height, children included, but only its own padded
        // text width.
        TextCell textCell = new TextCell().setLocationInView(startX,startX+noteWidth+NOTE_PADDING_LEFT + NOTE_PADDING_RIGHT,startY,startY+noteHeight);
        textCell.setData(note);
        textCell.setText(note.getHierarchyNoteName_());
        cells.add(textCell);
        canvas.drawText(note.getHierarchyNoteName_(),startX+NOTE_PADDING_LEFT,startY + noteHeight/2 + offsetY,paint);
        LogUtils.d(TAG, "noteHeight:" + noteHeight);
        return noteHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // These sizes are the visible area used to clamp scrolling.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }


    GestureDetector gestureDetector;
    public void init(Context context){
        gestureDetector = new GestureDetector(context,this);
        // No-op default, because onClickView calls the listener without a null check; a
        // replacement must not be null.
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(TextCell cell, int index) {

            }

            @Override
            public void onItemLongClick(TextCell cell, int index) {

            }
        });
    }

    protected void onClickView(MotionEvent e,int type){
            // Adding the scroll offset turns view coordinates into the content coordinates stored
            // in cells. The first cell that strictly contains the point wins.
            float x = scrollX + e.getX();
            float y = scrollY + e.getY();
            for (int a=0;a<cells.size();a++){
                TextCell cell = cells.get(a);
                if (x > cell.getLeft() && x < cell.getRight() && y > cell.getTop() && y < cell.getBottom()){
                    if (type == 1){
                        itemClickListener.onItemLongClick(cell,a);
                    }else{
                        itemClickListener.onItemClick(cell,a);
                    }
                    break;
                }
            }

    }

    public void onNotify(){
        invalidate();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 
     * @param velocityX  像素/秒
     * @param velocityY
     */
    public void onFling(float velocityX, float velocityY) {
        LogUtils.d(TAG, "onFling：" + "velocityX  " + velocityX + "像素/秒; velocityY  " + velocityY + "像素/秒");
        // Each 10 ms step moves velocity/100 px, then lowers the speed by 200 px/s, and an axis at
        // or below 200 px/s stops. From 1000 px/s the steps are 10, 8, 6, 4 and 2 px, and onScroll
        // drops those under 10 px on both axes.
        final float ACCELERATED_SPEED = 200;//减速度
        // A new fling replaces a running one.
        removeCallbacks(flingRunnable);
        // The posted step reschedules itself through onFling until both speeds reach 0.
        postDelayed(flingRunnable = new Runnable() {
            @Override
            public void run() {
                float scrollX = velocityX * 10 / 1000;
                float tmpVelocityX = 0;
                if (Math.abs(velocityX) > ACCELERATED_SPEED){
                    if (velocityX > 0){
                        tmpVelocityX = velocityX - ACCELERATED_SPEED;
                    }else{
                        tmpVelocityX = velocityX + ACCELERATED_SPEED;
                    }
                }
                float scrollY = velocityY * 10 / 1000;
                float tmpVelocityY = 0;
                if (Math.abs(velocityY) > ACCELERATED_SPEED){
                    if (velocityY > 0){
                        tmpVelocityY = velocityY - ACCELERATED_SPEED;
                    }else{
                        tmpVelocityY = velocityY + ACCELERATED_SPEED;
                    }
                }
                // Negated because a positive fling velocity (finger moving right or down) must
                // lower the offset, the opposite sign to onScroll distances.
                onScroll(- scrollX,- scrollY);//滚动
                if (tmpVelocityX != 0 || tmpVelocityY != 0){
                    onFling(tmpVelocityX,tmpVelocityY);
                }
            }
        },10);
    }

    /**
     * Draws the sibling bracket: an 80° arc curving up from the left of a 2 × levelIndent square
     * at the top, a mirrored arc at the bottom, and a vertical line joining them at startX. The
     * float addArc overload needs API 21, so older devices get only the line.
     */
    public void onDrawNoteLine(Canvas canvas,float startX,float startY,float endX,float endY,int color){

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(color);
        Path path = new Path();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            path.addArc(startX,startY,startX + 2 * levelIndent,startY + 2 * levelIndent,180,80);
        }
        canvas.drawPath(path,paint);
        path = new Path();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            path.addArc(startX,endY - 2 * levelIndent,startX + 2 * levelIndent,endY,180,-80);
        }
        canvas.drawPath(path,paint);
        canvas.drawLine(startX,startY + levelIndent,startX,endY - levelIndent,paint);
    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        cells.clear();
        // Layout happens while drawing. Clearing cells first keeps stale rectangles out of hit
        // tests, and the root's height feeds scroll clamping. A null root draws nothing and gives
        // 0.
        contentHeight = drawNote(canvas,0,0,0,rootNote);
    }

    /**
     * Moves under 10 px on both axes are ignored. Scroll is clamped between 0 and content size
     * minus view size, and stays at 0 when the content is smaller than the view.
     */
    public void onScroll(float distanceX, float distanceY) {
        if (distanceX > -10 && distanceX < 10 && distanceY < 10 && distanceY > -10){
            return;
        }
        LogUtils.d(TAG, "onScroll：" + "distanceX  " + distanceX + "; distanceY  " + distanceY);
        scrollY += distanceY;
        // With contentHeight 2000 and viewHeight 800, scrollY 1150 plus 100 is 1250, which is
        // clamped to 1200.
        if(scrollY + viewHeight > contentHeight){
            scrollY = contentHeight - viewHeight;
        }
        if (scrollY < 0){
            scrollY = 0;
        }
        scrollX += distanceX;
        if(scrollX + viewWidth > contentWidth){
            scrollX = contentWidth - viewWidth;
        }
        if (scrollX < 0){
            scrollX = 0;
        }
        // Shifts the View's own offset so the canvas, drawn from (0,0), appears scrolled; hit
        // tests use the fields above.
        scrollTo((int)scrollX,(int) scrollY);
    }


}
