package com.calvolia.widget;

/**
 * 表单中checkbox和radio的封装节点（值需赋）
 *
 */
public class ToggleInput extends LinkComponent implements Bindable,Enableable{
	/** 复选框或单选框的模式 */
	public byte mode = 1;

	/** 等级 */
	public byte level = 1;

	/** 是否为被选中状态 */
	public boolean checked = false;

	/** 首次加载时是否需要选中 */
	private String initialValue = null;

	protected SelectionGroup group = null;

	/**
	 * 构造方法.
	 * 
	 * 参数  @param name   String
	 * 参数  @param type   byte
	 */
	public ToggleInput(String name, byte type) {
		// type is stored as mode. setChecked treats 2 as radio and 1 as checkbox, and any other
		// value makes it do nothing.
		this.mode = type;
		this.label = name;
	}

	/** Enable的接口
	 * 参数  @return 是否选中
	 */
	@Override
	public boolean isEnabled() {
		// The first child, when present, is the source of truth and overwrites checked.
		if (children != null && children.size() > 0) {
			TextItem t = (TextItem) children.get(0);
			checked = t.isEnabled();
		}
		return checked;
	}

	/** 设置新的节点值
	 * 参数  @param value 值
	 * 参数  @return 值有变化时为1，否则为-1
	 */
	public byte acceptValue(String value) {
		byte ret = -1;
		// A null or unchanged value leaves label untouched.
		if (value != null && !value.equals(label)) {
			label = value;
			ret = 1;
		}
		return ret;
	}

	/**
	 * 如果是单选框，根据name加入分组<br>
	 * 参数  @param parent 文本或者表单的父节点
	 */
	public void bindGroup(StyledView parent) {
		if ("radio".equals(inputType)) {
			this.parent = parent;
			String oldName = this.name;
			// Nameless radios share the "UNNAMED" group. name is cleared first, so fixHttpScheme
			// sees no old group to leave.
			if (this.name == null || "".equals(this.name)) {
				oldName = "UNNAMED";
			}
			this.name = null;
			fixHttpScheme(oldName);
		}
	}

	/** 设置checked的状态
	 * 参数  @param selected 是否选种的布尔值
	 */
	public void setChecked(boolean selected) {
		// 单选
		if (mode == 2) {
			// When this item is selected, every other group member is cleared before it is set.
			if (group != null && selected) {
				group.setAllSelected(false);
			}
			// 设置自己的值
			setEnabled5(selected);
			
		} else if (mode == 1) {
			// 设置状态
			setEnabled5(selected);
		}
	}

	/** 获取节点的值
	 * 返回  @return 值
	 */
	@Override
	public Object getValue() {
		// Unchecked items report null, not their field value.
		return isEnabled() ? fieldValue : null;
	}

	/** 设置checkbox的等级
	 * 参数  @param l 等级
	 */
	public void setLevel(byte l) {
		this.level = l;
	}

	public void fixHttpScheme(String groupName) {
		if ("radio".equals(inputType)) {
			String oldName = this.name;
			// Radios are grouped by name within the form container. Only MarkupPage and Paragraph
			// parents provide one; other parents just get the name.
			super.setName(groupName);
			FlowContainer container = null;
			if (parent instanceof MarkupPage) {
				MarkupPage page = (MarkupPage) parent;
				container = page.inputHandler;
			} else if (parent instanceof Paragraph) {
				Paragraph group = (Paragraph) parent;
				container = group.inputHandler;
			} else if (parent instanceof TextContainer) {
			}
			if (container != null) {
				SelectionGroup group = null;
				if (container.radioGroups.containsKey(groupName)) {
					group = (SelectionGroup) container.radioGroups.get(groupName);
				} else {
					group = new SelectionGroup();
					container.radioGroups.put(groupName, group);
				}
				group.addItem(this);

				// 从旧分组中移除本节点，旧分组为空时删除
				if (oldName != null && !oldName.equals(groupName)) {
					// Leaves the previous group, and a group left empty is removed from the map.
					SelectionGroup oldGroup = (SelectionGroup) container.radioGroups.get(oldName);
					if (oldGroup != null) {
						oldGroup.items.remove(this);
						if (oldGroup.items.size() == 0) {
							container.radioGroups.remove(oldName);
						}
					}
				}
			}
		} else if ("checkbox".equals(inputType)) {
			super.setName(groupName);
		}
	}

	@Override
	public void setEnabled5(boolean e) {
		checked = e;
		if (children != null && children.size() > 0) {
			TextItem t = (TextItem) children.get(0);
			t.setChecked(checked);
		}
	}
	
	public void setFieldValue(Object value) {
		fieldValue = (String)value;
	}

	/**
	 * 设置初值
	 * @param value 值
	 */
	@Override
	public void setValue(Object value) {
		// Only stores the initial value. refresh applies it, and only "true" or "false" change the
		// state.
		initialValue = (String)value;
	}


	@Override
	public void refresh() {
		if ("true".equals(initialValue)) {
			setEnabled5(true);
		} else if ("false".equals(initialValue)) {
			setEnabled5(false);
		}
	}
	
	public Object getFieldValue() {
		return fieldValue;
	}

	public byte getLevel() {
		return this.level;
	}
	
	@Override
	public String getDataType() {
		return "txt";
	}

	/** "radio" or "checkbox", from the markup. */
	public String inputType;
	/** The value sent when checked. */
	String fieldValue;
	/** Values taken as the field value when the toggle is switched on or off in its group. */
	public String onValue, offValue;

	/** The label shown beside the box. */
	@Override
	public String getDisplayText() {
		return label;
	}

	/** Takes the on or the off value as the field value, by the current state. */
	public void applyValues(String on, String off) {
		fieldValue = isEnabled() ? on : off;
	}
}
