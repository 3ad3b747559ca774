/*
 * Base fragment for adding or editing a child profile. initControls fills the inputs from the
 * edited child and fills the growth spinner from the shared LuckyChildCommonApp.grows list,
 * requesting that list when it is not loaded yet. getCurrentChild checks the inputs in a fixed
 * order and builds a ChildData. saveData sends that data to the server when logged in and, on
 * success, updates the local profile list and finishes the activity with a result flag. Subclasses
 * supply the sex and the field names used in messages, and any optional control left null is
 * skipped.
 */
package com.branovex.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.Spinner;

import com.branovex.common.data.ChildData;
import com.branovex.common.data.GrowthData;
import com.branovex.common.data.RequestResultData;
import com.branovex.common.net.Requests;
import com.branovex.common.net.ResponseListeners.ResponseSuccessListner;

public abstract class BaseChangeChildFragment extends BaseActivity.BaseFragment
{
	/**
	 * Intent extra key for the boolean result telling the caller whether the profile's child list
	 * changed.
	 */
	public static final String PROFILE_CHANGE_CHILD_PARAM = "change_child_param";
	
	/**
	 * Null when adding a new child; the built ChildData then gets an empty id.
	 */
	protected ChildData editedChild=null;
	
    protected EditText fioEdit;
    protected EditText birthdayEdit;
    protected Spinner growthSpinner = null;
    protected EditText heightEdit = null;
    protected EditText weightEdit = null;
    protected EditText apgarEdit = null;
    
    protected RoundedNetworkImageView avatarImage = null;
    
    /**
     * True only while the spinner holds real growth entries; until then getCurrentGrowth returns
     * null.
     */
    boolean isSetGrowth = false;
    
    public BaseChangeChildFragment()
    {
    	super();
    }
    
    public BaseChangeChildFragment (ChildData childEdited)
    {
    	editedChild = childEdited;
    }
    
    abstract protected ChildData.Sexs getCurSex();
    
    abstract protected String getChildNameField();
    abstract protected String getChildBirthdayField();
    abstract protected String getChildGrowthField();
    
    /**
     * The optional field names default to empty and are only used in messages when the matching
     * control is not null.
     */
    protected String getChildHeightField()
    {
    	return "";
    }
    protected String getChildWeightField()
    {
    	return "";
    }
    protected String getChildApgarField()
    {
    	return "";
    }
    
    protected String getGrowthPrompt()
    {
    	return getStringResource(R.string.l_profile_add_child_growth_hint);
    }
     
    /**
     * Subclasses must assign the controls before calling this. If the growth list was not loaded,
     * it requests the list and refills the spinner on success.
     */
    public void initControls()
    {
    	setEditedChildDataToControl();
    	setGrowthData();
    	 
    	//Read growth
    	if (!isSetGrowth)
    	{ 
    		final BaseChangeChildFragment my_this = this;
    		succesReciveChildGrowth = new ResponseSuccessListner () {
    			@Override
    			public void onResponseSuccess(RequestResultData result)
    			{
    				my_this.setGrowthData();
    			}
    		};
    		// The listener is kept in a field so it stays referenced while the request is pending.
    		Requests.requestChildGrowth(this, succesReciveChildGrowth);
    	}
    }
    
    /**
     * Resets isSetGrowth first, so an early return leaves growth unselectable. While the shared
     * list is null the spinner shows one waiting label. Otherwise index 0 is the prompt and
     * spinner index i maps to grows index i-1. For example, 3 growth entries give 4 labels, and
     * index 2 stands for grows.get(1).
     */
    private void setGrowthData()
    {
    	isSetGrowth = false;
    	if (growthSpinner==null)
    		return;
	    BaseActivity mroot = (BaseActivity)getActivity();
	    if (mroot==null)
	    	return;
	    if (LuckyChildCommonApp.grows==null)
	    {
	    	String[] labels = new String[1];
		    labels[0] = getStringResource(R.string.l_profile_add_child_growth_wait);	    	    	         
		     
		    growthSpinner.setAdapter(mroot.getAdadpter(labels));
		    growthSpinner.setSelection(0);
	    }
	    else
	    {
		    int labcount = LuckyChildCommonApp.grows.size() + 1;
		    String[] labels = new String[labcount];
		    
		    labels[0] = getGrowthPrompt();
		    for (int j=1; j<labcount; j++)
		    {
		    	labels[j] = LuckyChildCommonApp.grows.get(j-1).toString();
		     }
		     
		     growthSpinner.setAdapter(mroot.getAdadpter(labels));
		     
			 isSetGrowth = true;
			 
			 int selectedPosition = 0;
		     // Preselects the stored growth by case-insensitive label match. selectedPosition stays 0, the
		     // prompt, when there is no stored value or no match.
		     if (editedChild!=null && growthSpinner.getSelectedItemPosition()<=0)
		     {
		         String storedGrowth = editedChild.getChildGrowth();	            
		         if (storedGrowth!=null && storedGrowth.length()>0)
		         {
		      	   int count = labels.length;
		      	   for (int i=1; i<count; i++)
		      	   {
		      		   String label = labels[i];	      		   
		      		   if (label.compareToIgnoreCase(storedGrowth)==0)
		      		   {
		   	               selectedPosition = i;
		   	               break;
		      		   }
		      	   }	
		         }
		      }
		     growthSpinner.setSelection(selectedPosition);
	    }
    }
    
    /**
     * Weight is stored in grams and shown in kilograms, so 3450 is shown as "3.45" and a weight of
     * 0 or less gives an empty field. The avatar is loaded only when the child has a URL.
     */
    protected void setEditedChildDataToControl()
    {
    	if (editedChild==null)
    		return;
    	BaseActivity.setTextToTextView(fioEdit, editedChild.getFIO());
	    BaseActivity.setTextToTextView(birthdayEdit, editedChild.getBirthday());
	    	    	    
	    if (heightEdit!=null)
	    	BaseActivity.setTextToTextView(heightEdit, editedChild.getHeightStr());
	    if (weightEdit!=null)
	        BaseActivity.setTextToTextView(weightEdit, editedChild.getWeight()>0 ? String.valueOf(editedChild.getWeight()/1000.0) : "");
	    if (apgarEdit!=null)
		    BaseActivity.setTextToTextView(apgarEdit, editedChild.getApgarStr());
	    
	    if (avatarImage!=null)
	    {
	    	String url = editedChild.getAvatarUrl();
		    if (url!=null)
		    {
		    	avatarImage.setImageUrl(url, LuckyChildCommonApp.getApplication().getImageLoader());
		    }
	    }
    }
    
    /**
     * The prompt at position 0 gives nsel -1 and so null, as does any position beyond the loaded
     * list.
     */
    private GrowthData getCurrentGrowth()
    {
    	if (!isSetGrowth)
    		return null;
    	if (growthSpinner==null)
    		return null;
    	int nsel = growthSpinner.getSelectedItemPosition() - 1;
    	if (nsel<0 || nsel>=LuckyChildCommonApp.grows.size())
    		return null;
    	return LuckyChildCommonApp.grows.get(nsel);
    }
    
    /**
     * Checks run in order, and the first failure shows its message and returns null. Height must
     * be a whole number from 25 to 156, weight from 0.5 to 25, and Apgar must look like "8/9".
     * Controls that are null leave height 0, weight 0 and Apgar -1/-1. Growth is required only
     * when its spinner exists.
     */
    public ChildData getCurrentChild()
    {
    	 GrowthData grw = getCurrentGrowth();
    	 
    	 //Checks on correction of the values
    	 if (fioEdit.getText().length()<=0)
    	 {
    		 showMessageNeedEnterValue(getChildNameField());
     	    return null;
    	 }
    	 if (birthdayEdit.getText().length()<=0)
    	 {
    		 showMessageNeedEnterValue(getChildBirthdayField());
     	    return null;
    	 }   	    	 
    	 if (growthSpinner!=null) //Growth is required only when its spinner is shown
    	 {
	    	 if (grw==null)
	    	 {
	    		 showMessageNeedEnterValue(getChildGrowthField());
	     	    return null;
	    	 }
    	 } 
    	 int height = 0;
    	 double weight = 0;
    	 if (heightEdit!=null)
    	 {
	    	 if (heightEdit.getText().length()<=0)
	    	 {
	    		 showMessageNeedEnterValue(getChildHeightField());
		      	 return null;
	    	 }
	    	 // Non-numeric text parses to the fallback 0 and so fails the too-low check.
	    	 height = BaseUtils.getCorrectInt(heightEdit.getText().toString(), 10, 0);
	    	 if (height<25)
	    	 {
	    		 showMessage(R.string.l_profile_error_height_range_too_low);
		         return null;
	    	 }
	    	 if (height>156)
	    	 {
	    		 showMessage(R.string.l_profile_error_height_range_too_hi);
		         return null;
	    	 }
    	 }
    	 if (weightEdit!=null)
    	 {
	    	 if (weightEdit.getText().length()<=0)
	    	 {
	    		 showMessageNeedEnterValue(getChildWeightField());
		      	 return null;
	    	 }	    
	    	 weight = BaseUtils.getCorrectDouble(weightEdit.getText().toString(), 0);
	    	 if (weight<0.5)
	    	 {
	    		 showMessage(R.string.l_profile_error_weight_range_too_low);
		         return null;
	    	 }
	    	 if (weight>25)
	    	 {
	    		 showMessage(R.string.l_profile_error_weight_range_too_hi);
		         return null;
	    	 }
    	 }
    	 int apgar1 = -1;
    	 int apgar2 = -1;
    	 if (apgarEdit!=null)
    	 {
    		 if (apgarEdit.getText().length()<=0)
	    	 {
	    		 showMessageNeedEnterValue(getChildApgarField());
		      	 return null;
	    	 }	    	    	 
	    	 String apgarStr =  apgarEdit.getText().toString();
	    	 // The value must be exactly three characters with a slash in the middle, so "10/9"
	    	 // fails here.
	    	 if (apgarStr.length()!=3 || apgarStr.charAt(1)!='/')
	    	 {
	    		 showMessage(R.string.l_profile_error_apgar_format);
	             return null;
	    	 }	    	
	    	 // Each score is parsed from a single character; a non-digit gives the fallback -1 and
	    	 // its own error message.
	    	 apgar1 = BaseUtils.getCorrectInt(""+apgarStr.charAt(0), 10, -1);
	    	 if (apgar1<0 || apgar1>9)
	    	 { 
	    		 showMessage(R.string.l_profile_error_apgar1_format);
	             return null;
	    	 }
	    	 apgar2 = BaseUtils.getCorrectInt(""+apgarStr.charAt(2), 10, -1);
	    	 if (apgar2<0 || apgar2>9)
	    	 {
	    		 showMessage(R.string.l_profile_error_apgar2_format);
	             return null;
	    	 }
    	 }
    	 
    	 Bitmap img = null;
    	 if (avatarImage!=null)
    	 {
    		 img = avatarImage.getLocalImageBitmap(); //Read uploading image
    	 }
    	
	     // Converts kilograms to grams, rounded to the nearest gram: 3.4567 becomes 3456.7 + 0.5,
	     // truncated to 3457.
	     int nweight = (int)(1000*weight+0.5);
    	 ChildData child = new ChildData(((editedChild==null) ? "" : editedChild.getId()),
    			                         fioEdit.getText().toString(), birthdayEdit.getText().toString(),
    			                         ((grw==null) ? null : grw.growth_name), getCurSex(), height, nweight, apgar1, apgar2, img);		    
    	 
    	 return child;
    }
    
    
	 /**
	  * Does nothing when the input is invalid or the profile is not logged in to the server.
	  * Whether this is an edit or an add is decided by whether the built child has an id.
	  */
	 protected void saveData()
	 {
		final BaseChangeChildFragment my_this = this;
	    final ChildData childData = getCurrentChild();
	    if (childData==null)
	    	return;
	    
    	if (getProfile().isLoggedToServer())
    	{
    		final boolean isEdit = childData.isSetID();
    		
    		sccessChangeChild = new ResponseSuccessListner () {
    			@Override
    			public void onResponseSuccess(RequestResultData result)
    			{
    				my_this.changeChildToProfile(childData, isEdit);
    			}
    		};		
    		
    		requestChangeChild(childData, this, sccessChangeChild);
    	}
	 }
    
    /**
     * Overridable hook that sends the change request.
     */
    public void requestChangeChild(ChildData childData, BaseActivity.BaseFragment owner, ResponseSuccessListner success)
    {
    	Requests.requestChangeChild(childData, this, success);
    }
    
	/**
	 * An edit finds the local child by id and copies the name, birthday, growth, sex, height,
	 * weight and Apgar scores. If no local child matches, the result flag is false. An add appends
	 * the child. If the activity is gone, the list is still updated but no result is set.
	 * Otherwise the activity always finishes with RESULT_OK.
	 */
	private void changeChildToProfile(ChildData child, boolean is_edit)
	{	
		boolean is_changed = true;
		if (is_edit)
		{
			//If editing then update only local data
			boolean is_finded = false;
			for (ChildData child_p:getProfile().childsData) //Find the child in the list to update its data
			{
				if (child_p.getId().compareTo(child.getId())==0)
				{
					is_finded = true;
				    Log.e("child_edit", "Update local child data");
				    child_p.setData(child.getFIO(), child.getBirthday(), 
		            		        child.getChildGrowth(), child.getSex(), 
		            		        child.getHeight(), child.getWeight(), 
		            		        child.getApgar1(), child.getApgar2());				    
				    break;
				}
			}
			if (!is_finded)
				is_changed = false;
		}
		else
		    getProfile().childsData.add(child);
		
		BaseActivity mroot = (BaseActivity)getActivity();
		if (mroot==null)
			return;
		Intent intent = new Intent();			    			
		intent.putExtra(PROFILE_CHANGE_CHILD_PARAM, is_changed);
		mroot.setResult(Activity.RESULT_OK, intent);
		mroot.finish();		
	}
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
         super.onActivityCreated(savedInstanceState);
         // The fragment keeps its fields, including the edited child and pending listeners, across
         // configuration changes.
         setRetainInstance(true);
    }
    
    /**
     * Listener fields keep the pending growth and change-child callbacks referenced for the
     * fragment's lifetime.
     */
    ResponseSuccessListner succesReciveChildGrowth;
    ResponseSuccessListner sccessChangeChild;
}
