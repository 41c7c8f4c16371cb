/*
 * Supplies square day cells for a horizontal calendar strip. Each cell is colored by whether its
 * date is today, has a meeting, or neither. The cell nearest the middle of the strip is found from
 * its on-screen position and gets full-size text and an indicator, and its left and right
 * neighbours get shadows. The middle position is remembered for getPositionOfCenterItem, and dates
 * outside the calendar's start and end are hidden.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.vo.CalendarListItem;

import java.util.ArrayList;
import java.util.Calendar;

public class MXCalendarAdapter extends BaseAdapter {
    
    private final Context context;
    /**
     * Held by reference; setListDays swaps it and refreshes.
     */
    private ArrayList<CalendarListItem> days;
    private MXCalendar calendarView;
    private int width;
    /**
     * Position of the cell last found at the strip's middle during getView; 0 until one is found.
     */
    private int centerPosition;
    public int widthCell;
    private int rowCount;

    public MXCalendarAdapter(MXCalendar MXCalendar, Context context, ArrayList<CalendarListItem> listDays,
    		int numberOfRow, int width) {

        this.context = context;
        days = listDays;

        this.width = width;
        this.rowCount = numberOfRow;
        // Cell side in pixels, e.g. width 700 and 7 rows gives 100; a numberOfRow of 0 throws
        // ArithmeticException.
        widthCell = this.width/numberOfRow;

        calendarView = MXCalendar;
    }

    @Override
    public int getCount() {
        return days.size();
    }

    /**
     * Returns the position itself, not the CalendarListItem.
     */
    @Override
    public Integer getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    public static class ViewHolderDay{
    	
        public TextView txtDayNumber;
        public TextView txtWeekName;
        public TextView txtMonthName;

        public RelativeLayout layoutBackground;

        public View indicatorView;
        public View leftShadowView;
        public View rightShadowView;
        public View rightBorderView;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	ViewHolderDay holder;
        if(convertView==null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mx_calendar_list_item, parent, false);
            convertView.setLayoutParams(new MXTwoWayView.LayoutParams(widthCell,widthCell));

            holder = new ViewHolderDay();
            holder.txtDayNumber = (TextView) convertView.findViewById(R.id.dayNumber);
            holder.txtWeekName = (TextView) convertView.findViewById(R.id.weekName);
            holder.txtMonthName = (TextView) convertView.findViewById(R.id.monthName);

            holder.layoutBackground = (RelativeLayout) convertView.findViewById(R.id.layoutBackground);

            holder.indicatorView = convertView.findViewById(R.id.indicator_view);
            holder.leftShadowView = convertView.findViewById(R.id.left_shadow_view);
            holder.rightShadowView = convertView.findViewById(R.id.right_shadow_view);
            holder.rightBorderView = convertView.findViewById(R.id.right_border_view);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderDay) convertView.getTag();
        }

        CalendarListItem item = days.get(position);
        // Today takes priority, so a today that has a meeting still gets selectColor.
        if (calendarView.isDatesDaysEquals(item.getDate(), calendarView.getToday())){
        	holder.txtWeekName.setTextColor(calendarView.selectColor);
        	holder.txtMonthName.setTextColor(calendarView.selectColor);
        	holder.txtDayNumber.setTextColor(calendarView.selectColor);        
        } else if (item.isMeetExist()) {
        	holder.txtWeekName.setTextColor(calendarView.normalColor);
        	holder.txtMonthName.setTextColor(calendarView.normalColor);
            holder.txtDayNumber.setTextColor(calendarView.normalColor);   
        } else {
            holder.txtWeekName.setTextColor(calendarView.outBoundColor);
            holder.txtDayNumber.setTextColor(calendarView.outBoundColor);
            holder.txtMonthName.setTextColor(calendarView.outBoundColor);
        }

        // Every cell first gets text 3dip smaller; updateDayViews then restores full size on the
        // centered cell, so a recycled view never keeps an old center size.
        holder.txtWeekName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, calendarView.getWeekTextSize()-3);
        holder.txtDayNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, calendarView.getDayNumberTextSize()-3);
        holder.txtMonthName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, calendarView.getMonthTextSize()-3);
        
        updateDayViews(holder, position);

        Calendar cal = Calendar.getInstance();
        cal.setTime(item.getDate());
        // Formatted in the default locale: two-digit day of month, short weekday name, short month
        // name, e.g. "05" and "Mar".
        holder.txtDayNumber.setText(String.format("%td", cal));
        holder.txtWeekName.setText(String.format("%ta", cal));
        holder.txtMonthName.setText(String.format("%tb", cal));

        // Dates outside the calendar range stay in the list but are hidden.
        if (item.getDate().before(calendarView.getDateStartCalendar()) || item.getDate().after(calendarView.getDateEndCalendar())) {
            convertView.setVisibility(View.GONE);
        } else convertView.setVisibility(View.VISIBLE);

        // Shows the border on one position only, e.g. 30 days and 7 rows gives 30 - 3 - 1 = 26.
        if(position == getCount()-rowCount/2-1)
        	holder.rightBorderView.setVisibility(View.VISIBLE);
        else
        	holder.rightBorderView.setVisibility(View.GONE);
 
        return convertView;
    }
    
    /**
     * Sets the badge and shadows from where the cell sits on screen when it is bound, so this
     * depends on the view's current location.
     */
    private void updateDayViews(ViewHolderDay holder, int position){
    	boolean isMiddleView = isCenterItem(holder.layoutBackground, position);
    	if(isMiddleView){
    		holder.txtWeekName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,calendarView.getWeekTextSize());
    		holder.txtDayNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP,calendarView.getDayNumberTextSize());
    		holder.txtMonthName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, calendarView.getMonthTextSize());
    		
    		holder.indicatorView.setBackgroundColor(calendarView.selectColor);
    		holder.indicatorView.setVisibility(View.VISIBLE);
    	} else {
    		holder.indicatorView.setVisibility(View.GONE);
    	}

    	// The left neighbour of the center gets a right shadow, and the right neighbour gets a
    	// left shadow.
    	if(isLeftOfCenter(holder.layoutBackground)){
    		holder.rightShadowView.setVisibility(View.VISIBLE);
            holder.leftShadowView.setVisibility(View.GONE);
    	} else if(isRightOfCenter(holder.layoutBackground)){
    		holder.rightShadowView.setVisibility(View.GONE);
    		holder.leftShadowView.setVisibility(View.VISIBLE);
    	} else {
    		holder.rightShadowView.setVisibility(View.GONE);
    		holder.leftShadowView.setVisibility(View.GONE);
    	}
    	
    }

    /**
     * True when the cell spans the middle of the strip; width 700 and cell 100 put the middle at
     * 350, so a cell at x=300 (300 to 400) matches. The match also records centerPosition.
     */
    private boolean isCenterItem(View v, int position) {
    	int[] loc = new int[2];
    	v.getLocationOnScreen(loc);
   
    	if(loc[0] < width/2 && (loc[0] + widthCell) > width/2){
    		centerPosition = position;
    		return true;
    	}
    	return false;
    }

    private boolean isLeftOfCenter(View v) {
    	int[] loc = new int[2];
    	v.getLocationOnScreen(loc);
    	
    	// Matches the cell one slot left of the middle, e.g. x=200: 300 < 350 and 400 > 350.
    	if((loc[0] + widthCell) < width/2
                && (loc[0] + widthCell * 2) > width/2)
    		return true;
    	return false;
    }
    
    private boolean isRightOfCenter(View v) {
    	int[] loc = new int[2];
    	v.getLocationOnScreen(loc);
    	
    	// Matches the cell one slot right of the middle, e.g. x=400: 300 < 350 and 400 > 350.
    	if((loc[0] - widthCell) < width/2
                && loc[0] > width/2)
    		return true;
    	return false;
    }
    
    public int getPositionOfCenterItem() {
    	return centerPosition;
    }
    
    public void setListDays(ArrayList<CalendarListItem> listDays) {
        days = listDays;
        notifyDataSetChanged();
    }
}
