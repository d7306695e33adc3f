/*
 * Wraps one map marker, a MarkerItem created by init, and keeps each property in a field while
 * pushing every change into the marker. Properties come from a markup node through loadAttributes,
 * or from scripts through invoke, which maps getter names to values and setter names to the
 * setters below. All setters except setTarget write to the marker, so init must have run, through
 * the two-argument constructor or loadAttributes, before they are called. The no-argument
 * constructor leaves the marker unset. Each instance gets a key built from the current time and
 * StringUtil.nextId, which init stores on the marker.
 */
package com.calvolia.widget;

import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.map.BaiduMapView;
import com.calvolia.adapter.map.MarkerItem;
import com.calvolia.adapter.map.PointData;
import com.calvolia.script.ScriptBridge;
import com.calvolia.listener.BackProcessor;
import com.calvolia.listener.Dispatcher;
import com.calvolia.mscapp.MscMain;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.XmlUtil;

public class MapPoint extends StyledView implements Dispatcher {
	private MarkerItem mapPoint;
	private String longitude = "0";
	private String latitude = "0";
	private String img = "";
	private String caption = "";
	private String colorCaption = "#000000";
	private String phone = "";
	private String description = "";
	private String href = "";
	private String target = "_self";
	private String pointId = "point_" + System.currentTimeMillis() + StringUtil.nextId();
	public MapPoint() {
		super();
	}
	
	public MapPoint(String longitude, String latitude) {
		super();
		init(longitude, latitude);
	}
	
	@Override
	public Object invoke(BackProcessor context, String id, int fieldid, Object value) {
		if (id.equals("id")) {
			return this.id;
		}
		else if (id.equals("setID")) {
			this.id = (String) value;
			// The id is mirrored into the marker's snippet.
			mapPoint.setSnippet(this.id);
		}
		else if (id.equals("longitude")) {
			return getLongitude();
		}
		else if (id.equals("setLongitude")) {
			acceptValue((String) value);			
		}
		else if (id.equals("latitude")) {
			return getLatitude();
		}
		else if (id.equals("setLatitude")) {
			fixHttpScheme((String) value);
		}else if (id.equals("img")) {
			return img;
		}
		else if (id.equals("setImg")) {
			setImg((String) value);
		}
		else if (id.equals("caption")) {
			return caption;
		}
		else if (id.equals("setCaption")) {
			setCaption((String) value);
		}else if (id.equals("colorcaption")) {
			return colorCaption;
		}
		else if (id.equals("setColorcaption")) {
			setColorcaption((String) value);
		}else if (id.equals("phone")) {
			return phone;
		}
		else if (id.equals("setPhone")) {
			setPhone((String) value);
		}
		else if (id.equals("onclick")) {
			return onClick;
		}
		else if (id.equals("setOnclick")) {
			onClick = (String) value;
			// The click script is mirrored into the marker's tag.
			mapPoint.setTag(onClick);
		}
		else if (id.equals("description")) {
			return description;
		}
		else if (id.equals("setDescription")) {
			setDescription((String) value);
		}
		else if (id.equals("href")) {
			return href;
		}
		else if (id.equals("setHref")) {
			setHref((String) value);
		} else if (id.equals("target")) {
			return target;
		}
		else if (id.equals("setTarget")) {
			setTarget((String) value);
		}
		else if (id.equals("onLongClick")) {
			return onLongClickCallback;
		}
		else if (id.equals("setOnLongClick")) {
			onLongClickCallback = value;
		}
		// a callback will be called after getting the converted latitude and longitude
		else if(id.equals("reviseToMapview")){
			// Converts the current latitude and longitude through BaiduMapView and writes back
			// entry 0 as latitude and entry 1 as longitude, with null becoming "". It then calls
			// the script callback taken from the first two elements of value, which must be an
			// Object[] of length 2 or more, and returns true.
			BaiduMapView.create(MscMain.getActivity(), PlatformUtil.appSignature);
			String[] points = BaiduMapView.convertCoordinate(latitude, longitude);
			fixHttpScheme(points[0] == null ? "":points[0]);
			acceptValue(points[1] == null ? "":points[1]);
			ScriptBridge.createNativeCall(((Object[]) value)[0], ((Object[]) value)[1], 24, null);
			return true;
		}
		return null;
	}
	
	protected void loadAttributes(Object node) {
		// Each attribute defaults to its current field, except id and name, which have no default,
		// and description, which is the node's text.
		id = XmlUtil.getAttribute(node, "id");
		String img = XmlUtil.getAttributeOrDefault(node, "img", this.img);
		String longitude = XmlUtil.getAttributeOrDefault(node, "longitude", this.longitude);
		String latitude = XmlUtil.getAttributeOrDefault(node, "latitude", this.latitude);
		String phone = XmlUtil.getAttributeOrDefault(node, "phone", this.phone);
		String caption = XmlUtil.getAttributeOrDefault(node, "label", this.caption);
		String description = XmlUtil.getText(node);
		onLongClick =  XmlUtil.getAttributeOrDefault(node, "onLongClick", onLongClick);
		String href = XmlUtil.getAttributeOrDefault(node, "href", this.href);
		String target = XmlUtil.getAttributeOrDefault(node, "target", this.target);
		String name = XmlUtil.getAttribute(node,"name");
		String colorCaption = XmlUtil.getAttributeOrDefault(node, "color", this.colorCaption);
		// init runs first because the setters write to the marker it creates. PointData still
		// receives the previous caption and description, which setCaption and setDescription then
		// replace.
		init(longitude, latitude);
		setImg(img);
		setPhone(phone);
		setCaption(caption);
		setDescription(description);
		// setHref also overwrites onClick with the href.
		setHref(href);
		setTarget(target);
		setName(name);
		setColorcaption(colorCaption);
	}
	
	/**
	 * modify longitude
	 */
	public void acceptValue(String value) {
		longitude = value;
		mapPoint.setLongitude(value);
	}
	
	/**
	 * modify latitude
	 */
	public void fixHttpScheme(String latitude) {
		this.latitude = latitude;
		mapPoint.setLatitude(latitude);
	}

	/**
	 * initialize
	 */
	public void init(String longitude, String latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
		// Replaces any earlier marker, so values set on the old one carry over only as far as this
		// constructor passes them.
		mapPoint = new PointData(latitude, longitude, caption, description).getInfo();
		mapPoint.setKey(pointId);
	}

	/**
	 * get longitude
	 */
	public String getLongitude() {
		// Reads the value back from the marker, so the field follows any change made there.
		longitude = mapPoint.getLongitude();
		return longitude;
	}

	public void setImg(String img) {
		this.img = img;
		mapPoint.setIcon(img);
	}

	/**
	 * get latitude
	 */
	public String getLatitude() {
		// Reads the value back from the marker, as getLongitude does.
		latitude = mapPoint.getLatitude();
		return latitude;
	}

	/**
	 * get href
	 */
	public String getHref() {
		return href;
	}

	/**
	 * get target
	 */
	public String getTarget() {
		return target;
	}
	/**
	 * get point id
	 */
	public String getPointId() {
		return pointId;
	}

	/**
	 * get mapPoint
	 */
	public MarkerItem getMapPoint() {
		return mapPoint;
	}

	public void setCaption(String caption) {
		this.caption = caption;
		mapPoint.setName(caption);
	}
	
	public void setColorcaption(String colorcaption) {
		int colorIndex = 0;
		// Only "#" or "0x" values are parsed. A parse result of 0, or any other form, resets the
		// caption color to "#000000" and gives the marker index 0; "#FF0000" is kept and its
		// parsed value passed on.
		if(!StringUtil.isEmpty(colorcaption)&& (colorcaption.startsWith("#") || colorcaption.startsWith("0x"))){
			colorIndex = StringUtil.parseColor(colorcaption, 0);
			if(colorIndex == 0){
				colorCaption = "#000000";
			}else{
				colorCaption = colorcaption;
			}
		}else{
			colorCaption = "#000000";
		}
		mapPoint.setIconIndex(colorIndex);
	}

	public void setPhone(String phone) {
		this.phone = phone;
		mapPoint.setPhone(phone);
	}

	public void setDescription(String description) {
		this.description = description;
		mapPoint.setDescription(description);
	}

	public void setHref(String href) {
		this.href = href;
		// The href doubles as the click script and as the marker's style.
		onClick = this.href;
		mapPoint.setStyle(this.href);
	}

	public void setTarget(String target) {
		// Kept only in the field; the marker does not receive the target.
		this.target = target;
	}

	/** Script of a click (also the href), the markup's long-click script and the script's long-click function. */
	String onClick = null;
	String onLongClick = null;
	Object onLongClickCallback = null;
}
