/*
 * Parses stylesheet text into rule tables and resolves one StyleNode's combined style from them.
 * load runs parseAll, which walks the text with the inherited tokenizer and hands each selector
 * form to its parse method. Those methods build Dispatcher rules through parseDeclarations and
 * file them as keyed rules, attribute rules, or groups of child, descendant and adjacent rules.
 * apply then looks the node up in each table and merges the results into a new Dispatcher. All
 * parse methods share the tokenizer position and the starts buffer, so each must leave tokenStart
 * where the next one expects it.
 */
package com.calvolia.css;

import com.calvolia.runtime.StringUtil;

import java.util.ArrayList;

public class CssParser extends CssTokenizer
{

    /**
     * Set only by load; apply and findRule return null until a non-empty sheet has been loaded.
     */
    private boolean active = false;
    /**
     * Parallel lists: the rule at each index of keyedRules is filed under the name at the same
     * index of keyedNames, and attrRules and attrNames pair up the same way.
     */
    private ArrayList keyedRules;
    private ArrayList keyedNames;
    private ArrayList attrRules;
    private ArrayList attrNames;
    /**
     * Each element is a two-list array, with index 0 holding rules and index 1 their keys. These
     * lists are created only in load, so combinator parsing needs load to have run.
     */
    private ArrayList descendantRules;
    private ArrayList childRules;
    private ArrayList adjacentRules;
    /**
     * Positions of combinator symbols and the closing brace gathered by parseCombinator;
     * pieceCount counts those in use, and both are reset after each rule.
     */
    int starts[];
    int pieceCount;

    private void addKeyedRule(String key,Dispatcher value)
    {
        addRule(keyedRules, keyedNames, key, value);
    }

    private void addRule(ArrayList rules, ArrayList names, String key,Dispatcher value)
    {
        rules.add(value);
        names.add(key);
    }

    private boolean hasName(ArrayList group[], String key)
    {
        return group[1].contains(key);
    }


    /**
     * Points the tokenizer at the start of new text; for empty text ch is -1, so atEnd holds at
     * once.
     */
    private void reset(String css)
    {
        text = css;
        length = text.length();
        tokenStart = pos = line = 0;
        ch = pos < length ? text.charAt(pos) : -1;
    }

    /**
     * Merge order sets precedence. The attribute or universal step and the class step merge with
     * overwrite, and every other step only fills keys still absent. Class values therefore replace
     * everything earlier, and for other keys the order of strength is attribute or universal, then
     * child, descendant, adjacent, id and finally the plain tag rule.
     */
    StyleSource apply(StyleNode n) {
        if(!active)
            return null ;
		Dispatcher ds = new Dispatcher(); 
        String name = n.getDataSource();
        if(name != null){
            Dispatcher css = null;
            // When no attribute rule matches, the empty kind-1 result ties with a kind-1 "*"
            // result, and pickBetter returns the "*" one.
            css = matchRules(attrNames, attrRules, name, null);
            Dispatcher result = findRule("*", null);
            if(css != null) {
                if(result != null)
                	css  = pickBetter(css ,result);
            } else{
              css = result;
            }
            if(css != null)
                ds.merge(css.match(n), true);
            // keep the matching rule with the most ancestor arguments; a failed last match yields nothing
            css = null;
            int i = 0;
            for (int s1 = childRules.size(); i < s1; i++) {
            	// Each group gives at most one candidate. A match with fewer ancestor arguments
            	// than the best so far is replaced by that best, so ties go to the later group.
            	css = findPairRule((ArrayList []) childRules.get(i), name);
            	if(css == null)
           			break;
            	css = css.match(n);
           		if(css != null) {
                    if(result != null && css.argCount() < result.argCount())
                        css = result;
                    else
                        result = css;
           		}
            }
            ds.merge(css, false);
            css = null;
            result = null;
            i = 0;
            for (int s2 = descendantRules.size(); i < s2; i++) {

                // Unlike the child and adjacent loops, a failed match here keeps the best earlier
                // match in css.
                css = findPairRule((ArrayList [])descendantRules.get(i), name);
                if(css != null) {
                    css = css.match(n);
                    if(css != null) {
                        if(result != null){
                            if(css.argCount() >= result.argCount())
                                result = css;
                       }
                       else{
                            result = css;
                       }
                    }
                    css = result;
                } else {
            		css = result;
                    break;
                }
            }
            ds.merge(css, false);
            css = null;
            result = null;
            i = 0;
            for (int s3 = adjacentRules.size(); i < s3; i++) {
                css = findPairRule((ArrayList[]) adjacentRules.get(i), name);
                if(css == null)
                    break;
                css = css.match(n);
                if(css != null) {
                    if(result != null && css.argCount() < result.argCount())
                        css = result;
                    else
                        result = css;
                }
            }

            ds.merge(css, false);
            // The id lookup counts only when the last rule filed under the id has kind 4, as
            // parseId builds it. That rule is merged without a match call.
            result = findRule(n.getId(), null);
            if(result != null && result.kind == 4){
            	css = result;
            } else{
             	css = null;
			}
            ds.merge(css, false);
            String s = n.getCssClass();
            if(s != null){
                // Class names are split on single spaces. Passing the data source as tag lets
                // matchRules drop class rules bound to another element, and because the merged
                // result has no name, its kind-2 match always passes.
                String klas[] = s.trim().split(" ");
                for(int ii = 0; ii < klas.length; ii++){
                    css = findRule(klas[ii], name);
                    if(css != null && css.kind == 2)
                    ds.merge(css.match(n), true);
                }
            }
            // The plain tag rule comes last and only fills keys that no earlier step set.
            css = findRule(name, null);
            ds.merge(css, false);
        }
        return ds;
    }

    /**
     * Higher kind wins, then higher specificity; on a full tie the second argument is returned.
     */
    Dispatcher pickBetter(Dispatcher first, Dispatcher second) {
    	if(first.kind > second.kind)
        	return first;
    	if(first.kind < second.kind)
    		return second;
    	if(first.specificity > second.specificity)
    		return first;
    	else
    		return second;
    	}

    Dispatcher findRule(String key) {
    	if(!active)
    		return null;
    	else return findRule(key, null);
    }

    Dispatcher findRule(String key, String tag) {
    	if(!active) return null;
    	return matchRules(keyedNames, keyedRules, key, tag);
	}

	/**
	 * Merges every rule filed under key, in filing order, into a new Dispatcher, with later rules
	 * overwriting earlier values; the result takes the kind of the last rule and the args of the
	 * last non-class rule. A kind-5 rule instead becomes the result itself, with the properties
	 * gathered so far added where missing. That way the attribute selector and its conditions
	 * reach the caller, and later rules with the same key merge into that stored object. Kind-2
	 * rules count only when their name is empty, "*" or equal to tag. An empty key gives null, and
	 * a key with no rules gives an empty kind-1 Dispatcher.
	 */
	Dispatcher matchRules(ArrayList names, ArrayList rules, String key, String tag)
	{
		if(!isNonEmpty(key)) return null ;
		Dispatcher merged = new Dispatcher();
		int size = names.size();
		for(int  x = 0; x < size; x++) if(StringUtil.equalsText(key, (String)names.get(x))) {
			Dispatcher rule = (Dispatcher)rules.get(x);
			merged.kind = rule.kind;
			if(rule.kind == 5)
				merged = rule.merge(merged, false);
			else if(rule.kind != 2)
			{
				merged.merge(rule, true);
				merged.args = rule.args == null ? null : rule.args.clone();
			} else 	if(rule.name.equals("") || rule.name.equals("*"))
				merged.merge(rule, true);
			else if(StringUtil.equalsText(rule.name, tag))
				merged.merge(rule, true);
		}
		return merged;
	}

    /**
     * Searches one combinator group; an empty name gives null.
     */
    Dispatcher findPairRule(ArrayList v[], String name) {
    	return !isNonEmpty(name)?null:matchRules(v[1], v[0], name, null);
    }

    /**
     * Dispatches on the current character: '{' ends a plain selector; '#', '.', ':' and '[' start
     * id, class, pseudo and attribute rules; ',', '>' and '+' start combinator rules. Other
     * characters, '*' and spaces included, just accumulate into the selector text that runs from
     * tokenStart.
     */
    void parseAll()throws Bound
    {
        do
            if(atEnd())
            {
                break;
            }
            else
            {
                if(ch == 123)
                    parseTag();
                else
                if(ch == 44)
                    parseComma();
                else
                if(ch == 42)
                    ;
                else
                if(ch == 35)
                    parseId();
                else
                if(ch == 91)
                    parseAttribute();
                else
                if(ch == 62)
                    parseChild();
                else
                if(ch == 43)
                    parseAdjacent();
                else
                if(ch == 32)
                    ;
                else
                if(ch == 46)
                    parseClass();
                else
                if(ch == 58)
                    parsePseudo();
                advance();
            }
        while(true);
    }

    void parseSimple(int type)throws Bound
    {
        // Text before the '#' or '.' becomes the rule's name. For "p.note{" the name is "p", and
        // the key, read after skipCurrent moves tokenStart past the symbol, is "note".
        String prefix = slice(tokenStart, pos);
        skipCurrent();
        do
            if(ch == 123)
            {
                String key = slice(tokenStart, pos);
                Dispatcher RULE = new Dispatcher(key, type);
                RULE.name = prefix;
                parseDeclarations(RULE);
                addKeyedRule(key, RULE);
                break;
            }
            else
            {
                advance();
            }
        while(true);
    }

    /**
     * Collects symbol positions up to '{' into starts, then cuts the selector into the pieces
     * between them. For "div ul li{" reached through parseTag, the pieces are "div", "ul" and
     * "li": the earlier ones become arguments of the rule, and the last is filed as the key in a
     * group of the type's list. A comma list instead files every piece as its own keyed rule with
     * the shared declarations. Empty pieces, such as those from repeated spaces, are skipped.
     */
    void parseCombinator(int type, char symbol)throws Bound
    {
        int start = pos;
        pushStart(start);
        do
            if(atEnd())
                break;
            else
            {
                advance();
                if(ch == symbol)
                    pushStart(pos);
                if(ch == 123)
                {
                    pushStart(pos);
                    break;
                }
            }
        while(true);
        // slice moves tokenStart, so the selector start is saved here and restored before the
        // pieces are cut. The position after the declarations is restored at the end.
        start = tokenStart;
        String key = slice(tokenStart, starts[0]);
        skipCurrent();
        Dispatcher RULE = new Dispatcher(key, type);
        parseDeclarations(RULE);
        int safe = tokenStart;
        tokenStart = start;
        ArrayList rules[] = null;
        ArrayList v = null;
        for(int x = 0; x < pieceCount; x++)
        {
            key = slice(tokenStart, starts[x]);
            if(isNonEmpty(key))
            {
                // The copy takes RULE's arguments as they stand, so only the last piece, reached
                // after all earlier pieces became arguments, carries the full ancestor list.
                Dispatcher value = new Dispatcher(RULE, key);
                if(type == 1)
                {
                    addKeyedRule(key, value);
                } else {
					if(x == pieceCount - 1) {
						if(type == 8)
							v = descendantRules;
                        else
                            if(type == 7)
                            	v = adjacentRules;
                            else
                            if(type == 6)
                            	v = childRules;
							// The value goes into every existing group that lacks the key. After
							// "ul li" and "ol li", two groups hold li, and a later "div p" adds p
							// to both.
							int i = 0;
							for(int s = v.size(); i < s; i++){
								rules = (ArrayList [])v.get(i);
								if(!hasName(rules, key)) {
									addRule(rules[0], rules[1], key, value);
								} else{
									rules = null;
								}
							}

							// a new group is opened when there is none or the last one already holds the key
							if(rules == null){
								rules = new ArrayList[2];
								rules[0] = new ArrayList();
								rules[1] = new ArrayList();
								addRule(rules[0], rules[1], key, value);
								v.add(rules);
								rules = null;
							}
						} else {
							RULE.addArg(key);
						}
                }
            }
            starts[x] = 0;
        }

        tokenStart = safe;
        pieceCount = 0;
    }

    /**
     * Reads "prop:value" pairs from just after '{' and stores them with setProperty. A pair ends
     * at ';' or at a newline with text pending, and a last pair with no ';' is stored at '}' or at
     * the end of the text. Parentheses also give a compound key: "margin:top(4px)" stores
     * "margin-top" with value "4px".
     */
    void parseDeclarations(Dispatcher rule)throws Bound
    {
		if(ch != 123) 
		throw new Bound(rule.text + " begin expect with \'{\' ");
        StringBuffer store = new StringBuffer();
        StringBuffer cache = new StringBuffer();
        int slot = 0;
        int group0 = 0;
        do
            if(atEnd()){
            	break;
            }  else {
				advance();
				// Only the first ':' of a pair starts the value, so later colons stay inside the
				// value.
				if(ch == 58 && slot == 0)
				{
					if(store.length() > 0)
						store.delete(0, store.length());
					prop = slice(tokenStart, pos);
					group0 = pos + 1;
					slot = 1;
					continue;
				}
				if(ch == 40) {
					store.append(prop).append("-").append(text.substring(group0, pos).trim());
					group0 = pos + 1;
					continue;
				}
				if(ch == 41)
				{
					cache.append(text.substring(group0, pos).trim());
					group0 = pos + 1;
					rule.setProperty(store.toString(), cache.toString());
					if(store.length() > 0)
						store.delete(0, store.length());
					if(cache.length() > 0)
						cache.delete(0, cache.length());
					continue;
				}
				int position;
				if(ch == 59 || isNewline() && tokenStart < pos)
				{
					value = slice(tokenStart, pos);
					rule.setProperty(prop, value);
					prop = null;
					value = null;
					slot = 0;
					continue;
				}
				if(ch == 125)
				{
					value = slice(tokenStart, pos);
					if(isNonEmpty(value) && isNonEmpty(prop))
						rule.setProperty(prop, value);
					break;
				}
				// Another '{' inside the body stops reading. When a space follows tokenStart
				// before pos, the pending value is cut at that space and pos moves back to it.
				if(ch != 123)
					continue;
				position = text.indexOf(' ', tokenStart);
				if(position < pos)
				{
					value = slice(tokenStart, position);
					if(isNonEmpty(value) && isNonEmpty(prop))
						rule.setProperty(prop, value);
				}
				if(position < pos)
					pos = position;
				skipCurrent();
				break;
			}
        while(true);
        // Stores a pair cut off by the end of the text; for example, parse reading
        // "color:red;width:4" stores width as "4" here.
        if(prop != null && pos >= tokenStart)
        {
            value = slice(tokenStart, pos);
            rule.setProperty(prop, value);
            prop = null;
            value = null;
        }
        return;
    }

    /**
     * slice moves tokenStart, so it is restored before searching for a space. A key containing a
     * space is parsed as a descendant rule, and any other key becomes a plain keyed rule.
     */
    void parseTag()throws Bound
    {
        int safe = tokenStart;
        String key = slice(tokenStart, pos);
        if(key.indexOf(' ') > 0)
        {
            tokenStart = safe;
            pos = text.indexOf(' ', tokenStart);
            parseDescendant();
        } else {
			Dispatcher rule = new Dispatcher(key);
			parseDeclarations(rule);
			addKeyedRule(key, rule);
		}
    }

    void pushStart(int pos)
    {
        if(pieceCount >= starts.length) {
			int nlengths[] = new int[starts.length << 1];
			System.arraycopy(starts, 0, nlengths, 0, starts.length);
			starts = nlengths;
		}
        starts[pieceCount++] = pos;
    }

    /**
     * Replaces the three combinator lists but appends to the keyed and attribute lists, so a
     * second load keeps earlier keyed rules. The text is dropped after parsing, and empty text
     * leaves the parser unchanged.
     */
    synchronized void load(String css)
        throws Bound
    {
        if(isNonEmpty(css))
        {
            active = true;
            descendantRules = new ArrayList(1);
            childRules = new ArrayList(1);
            adjacentRules = new ArrayList(1);
            reset(css);
            parseAll();
            text = null;
        }
    }

    /**
     * Parses a bare declaration list into one unfiled Dispatcher; empty text gives null.
     */
    StyleSource parse(String css)throws Bound
    {
        Dispatcher ss = null;
        if(isNonEmpty(css))
        {
            ss = new Dispatcher();
            reset(css);
            // Acts as if the body had opened with '{', so parseDeclarations accepts text without
            // braces.
            ch = 123;
            parseDeclarations(ss);
        }
        return ss;
    }

    void parseComma()
        throws Bound
    {
        parseCombinator(1, ',');
    }

    void parseClass()
        throws Bound
    {
        parseSimple(2);
    }

    void parseId()
        throws Bound
    {
        parseSimple(4);
    }

    void parseDescendant()
        throws Bound
    {
        parseCombinator(8, ' ');
    }

    void parseChild()
        throws Bound
    {
        parseCombinator(6, '>');
    }

    void parseAdjacent()
        throws Bound
    {
        parseCombinator(7, '+');
    }

    /**
     * Builds the key by replacing ':' with '-' and joining space-separated parts with '-', so "li
     * a:hover" becomes "li-a-hover", filed as a kind-9 keyed rule.
     */
    void parsePseudo()
        throws Bound
    {
        do
            if(atEnd() || ch == 123)
                break;
            else
                advance();
        while(true);
        String pseudoClass = slice(tokenStart, pos).replace(':', '-');
        int i;
        for(i = pseudoClass.indexOf(' '); i > 0; i = pseudoClass.indexOf(' '))
        {
            String first = pseudoClass.substring(0, i);
            String second = pseudoClass.substring(i + 1).trim();
            if(second.length() > 0)
                pseudoClass = first + "-" + second;
            else
                pseudoClass = first;
        }

        Dispatcher rule = new Dispatcher(pseudoClass, 9);
        parseDeclarations(rule);
        addKeyedRule(pseudoClass, rule);
    }

    /**
     * Builds an AttributeSelector filed under the text before '[' and reads bracket conditions
     * until '{'. rewind steps back one character so that the loop's first advance lands on the '['
     * itself. For input[type="text"], '=' creates a kind-2 condition named type, and the quotes
     * supply the value text.
     */
    void parseAttribute()
        throws Bound
    {
        String key = slice(tokenStart, pos);
        rewind(1);
        AttributeSelector sel = new AttributeSelector(key, 5);
        boolean inQuotation = false;
        Condition condition = null;
        do
            if(atEnd())
                break;
            else
            {
                advance();
                if(inQuotation)
                {
                    if(ch == 34 || ch == 39)
                        if(condition != null)
                        {
                            condition.value = slice(tokenStart, pos);
                            sel.addCondition(condition);
                            inQuotation = false;
                            condition = null;
                        } else {
                            inQuotation = false;
                        }
                } else
                if(ch == 61)
                {
                    // An operator seen before '=' has already created the condition, so "^=" keeps
                    // type 4 instead of becoming 2; the value then starts after the '='.
                    if(condition == null)
                    {
                        condition = new Condition();
                        condition.name = slice(tokenStart, pos);
                        condition.type = 2;
                    } else
                        skipCurrent();
                } else
                if(ch == 34 || ch == 39)
                {
                    // Opening quote: the value starts after it and runs to the next single or
                    // double quote.
                    skipCurrent();
                    inQuotation = true;
                } else
                if(ch == 124)
                {
                    // An operator character opens a condition named by the text before it.
                    condition = new Condition();
                    condition.name = slice(tokenStart, pos);
                    condition.type = 7;
                } else
                if(ch == 42)
                {
                    condition = new Condition();
                    condition.name = slice(tokenStart, pos);
                    condition.type = 6;
                } else
                if(ch == 94)
                {
                    condition = new Condition();
                    condition.name = slice(tokenStart, pos);
                    condition.type = 4;
                } else
                if(ch == 36)
                {
                    condition = new Condition();
                    condition.name = slice(tokenStart, pos);
                    condition.type = 5;
                } else
                if(ch == 126)
                {
                    condition = new Condition();
                    condition.name = slice(tokenStart, pos);
                    condition.type = 3;
                } else
                if(ch == 91)
                    skipCurrent();
                else
                if(ch == 93)
                {
                    // Text left since the last token becomes the value of a pending condition, as
                    // in "[type=text]", or else a presence condition named after it, as in
                    // "[disabled]". Empty text, as after a closing quote, adds nothing.
                    if(tokenStart != pos + 1)
                    {
                        String name = slice(tokenStart, pos);
                        if(isNonEmpty(name))
                        {
                            Condition condition0 = condition != null ? condition : new Condition();
                            if(condition == null)
                                condition0.name = name;
                            condition0.value = name;
                            sel.addCondition(condition0);
                            condition = null;
                        }
                    }
                } else
                if(ch == 123)
                    break;
            }
        while(true);
        skipCurrent();
        parseDeclarations(sel);
        addRule(attrRules, attrNames, key, sel);
    }

    CssParser()
    {
        keyedRules = new ArrayList();
        keyedNames = new ArrayList();
        attrRules = new ArrayList();
        attrNames = new ArrayList();
        descendantRules = null;
        childRules = null;
        adjacentRules = null;
        starts = new int[5];
        pieceCount = 0;
    }
}
