/*
 * Exposes file and folder operations to scripts. The shared PROTOTYPE maps each script method name
 * to a numeric id and an argument count, and evalNative routes each id to a ScriptHelper call.
 * Arguments are read from VM slots base+2 onward, and the result is written back into slot base.
 * Ids this class does not handle go to the superclass.
 */
package com.calvolia.script;

/**
 * Script object for file and folder operations.
 */
public class FsoObject extends com.a.b.b.e {
	final public static  com.a.b.b.e PROTOTYPE = new com.a.b.b.e(OBJECT_PROTOTYPE)
			.addNative("openAsXMLDocument",110003, 1)
			.addNative("writeXMLDocument", 1110004, 2)
			.addNative("moveFile", 110005, 2)
			.addNative("deleteFile", 110006, 2).addNative("fileExists",110007, 1)
			.addNative("copyFile", 110009, 2)
			.addNative("createFolder", 110010, 1)
			.addNative("folderExists", 110011, 1)
			.addNative("listfiles", 110008, 2)
			.addNative("deleteFolder", 110012, 1)
			.addNative("openAESXMLDocument",110013, 1)
			.addNative("writeAESXMLDocument", 1110014, 2);

	public FsoObject() {
		super(PROTOTYPE);
		// The same sort constants are also put on the Fso constructor in ScriptGlobals, so scripts
		// can read them without creating an instance.
		this.addVar("SORTBY_FILENAME_ASC",new Double(110001));
		this.addVar("SORTBY_FILENAME_DES",new Double(110002));
	}

	public void evalNative(int id, com.a.b.b.f vm, int base, int varCount) {
		switch (id) {
		case 110000:
			break;
		// The two write ids match the values registered in PROTOTYPE. The boolean passed to
		// writeXmlFile is true for writeAESXMLDocument and false for writeXMLDocument, and
		// readXmlFile below follows the same split.
		case 1110014:
			vm.a(base, ScriptHelper.writeXmlFile(
					(XmlDocumentObject) vm.e(base + 2), vm.f(base + 3), true));
			break;
		case 1110004:
			vm.a(base, ScriptHelper.writeXmlFile(
					(XmlDocumentObject) vm.e(base + 2), vm.f(base + 3), false));
			break;
		case 110003:
			vm.a(base, ScriptHelper.readXmlFile(vm.f(base + 2), false));
			break;
		case 110013:
			vm.a(base, ScriptHelper.readXmlFile(vm.f(base + 2), true));
			break;
		case 110005:
			vm.a(base, ScriptHelper.moveFile(vm.f(base + 2), vm.f(base + 3)));
			break;
		case 110006:
			vm.a(base, ScriptHelper.removeFile(vm.f(base + 2), vm.a(base + 3)));
			break;
		case 110007:
			vm.a(base, ScriptHelper.fileExists(vm.f(base + 2)));
			break;
		case 110008:
			// The second listfiles argument is read as an int, so a script can pass one of the
			// SORTBY constants here.
			vm.a(base, ScriptHelper.listFiles(vm.f(base + 2), vm.b(base + 3)));
			break;
		case 110009:
			vm.a(base, ScriptHelper.copyFile(vm.f(base + 2), vm.f(base + 3)));
			break;
		case 110010:
			vm.a(base, ScriptHelper.createFolder(vm.f(base + 2)));
			break;
		case 110011:
			vm.a(base, ScriptHelper.hasFolder(vm.f(base + 2)));
			break;
		case 110012:
			vm.a(base, ScriptHelper.deleteFolder(vm.f(base + 2)));
			break;
		default:
			super.evalNative(id, vm, base, varCount);
		}
	}

	public String toString() {
		return "[object Fso]";
	}
}
