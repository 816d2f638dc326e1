#!/usr/bin/env node
/*
 * Stand-ins for the outside servers firma_s talks to, for local runs and tests only. One small
 * program, answering on 127.0.0.1 (port STUB_PORT, 8090 by default):
 *
 *  - the biometric provider's API: POST /collector/transactional-signature/request, with the
 *    bearer token FIRMAS_TOKEN (the service's external.token.firmas); any other token gets 401.
 *  - the Keycloak sign-in server: the password grant at
 *    POST /realms/firma/protocol/openid-connect/token for the users of STUB_USERS
 *    ("user:password,user2:password2"), answering a JWT signed with this program's own RSA key,
 *    and that key's JWK set at GET /realms/firma/protocol/openid-connect/certs.
 *  - the WhatsApp campaign API (its token is the sign-in stand-in's): send, templates (from
 *    templates.json beside this file), the three reports and the export, kept in memory. A send
 *    body is { templateId, messages: [{ phone, ... }] }.
 *
 * Start: node stubs/servers/stubs.js
 */
'use strict';

const http = require('http');
const crypto = require('crypto');
const fs = require('fs');
const path = require('path');

const PORT = Number(process.env.STUB_PORT || 8090);
const FIRMAS_TOKEN = process.env.FIRMAS_TOKEN || 'firmas-local-token';
const USERS = new Map((process.env.STUB_USERS || 'firma:firma123').split(',')
  .map((pair) => pair.split(':')).map(([user, ...pass]) => [user, pass.join(':')]));
const REALM = '/realms/firma/protocol/openid-connect';
const TOKEN_LIFETIME = 300;
const TEMPLATES = JSON.parse(fs.readFileSync(path.join(__dirname, 'templates.json'), 'utf8'));

// ---------- sign-in server: RSA key, JWT and JWK set ----------
const { privateKey, publicKey } = crypto.generateKeyPairSync('rsa', { modulusLength: 2048 });
const KID = crypto.randomUUID();
const JWK = { ...publicKey.export({ format: 'jwk' }), kid: KID, alg: 'RS256', use: 'sig' };

const b64url = (data) => Buffer.from(data).toString('base64url');

function issueToken(username, clientId) {
  const now = Math.floor(Date.now() / 1000);
  const header = { alg: 'RS256', typ: 'JWT', kid: KID };
  const claims = {
    jti: crypto.randomUUID(), iss: `http://127.0.0.1:${PORT}/realms/firma`, sub: username,
    preferred_username: username, azp: clientId, typ: 'Bearer', iat: now, exp: now + TOKEN_LIFETIME,
  };
  const input = `${b64url(JSON.stringify(header))}.${b64url(JSON.stringify(claims))}`;
  return `${input}.${crypto.sign('sha256', Buffer.from(input), privateKey).toString('base64url')}`;
}

function validToken(authorization) {
  const match = /^Bearer (.+)$/.exec(authorization || '');
  if (!match) return false;
  const parts = match[1].split('.');
  if (parts.length !== 3) return false;
  const ok = crypto.verify('sha256', Buffer.from(`${parts[0]}.${parts[1]}`), publicKey,
    Buffer.from(parts[2], 'base64url'));
  if (!ok) return false;
  const claims = JSON.parse(Buffer.from(parts[1], 'base64url').toString('utf8'));
  return claims.exp > Date.now() / 1000;
}

// ---------- campaign API state ----------
const campaigns = [];
let nextCampaignHeaderId = 1;

function inRange(date, form) {
  const day = date.slice(0, 10);
  return (!form.startDate || day >= form.startDate.slice(0, 10))
    && (!form.endDate || day <= form.endDate.slice(0, 10));
}

function page(rows, form) {
  const size = Number(form.size || 20);
  const number = Number(form.page || 0);
  return {
    content: rows.slice(number * size, number * size + size),
    page: number, size, totalElements: rows.length, totalPages: Math.ceil(rows.length / size),
  };
}

function selectedCampaigns(form) {
  return campaigns.filter((c) => inRange(c.createdAt, form)
    && (!form.campaignHeaderId || String(c.campaignHeaderId) === String(form.campaignHeaderId)));
}

function selectedMessages(form) {
  return selectedCampaigns(form).flatMap((c) => c.messages)
    .filter((m) => !form.conversationId || m.conversationId === form.conversationId);
}

// ---------- HTTP ----------
function send(res, status, body, type = 'application/json') {
  const data = typeof body === 'string' || Buffer.isBuffer(body) ? body : JSON.stringify(body);
  res.writeHead(status, { 'Content-Type': type });
  res.end(data);
}

function parseBody(req, raw) {
  const type = req.headers['content-type'] || '';
  if (type.includes('application/x-www-form-urlencoded')) {
    return Object.fromEntries(new URLSearchParams(raw));
  }
  return raw ? JSON.parse(raw) : {};
}

function route(req, res, body) {
  const url = new URL(req.url, `http://127.0.0.1:${PORT}`);
  const p = url.pathname;

  if (req.method === 'GET' && p === `${REALM}/certs`) {
    return send(res, 200, { keys: [JWK] });
  }
  if (req.method === 'POST' && p === `${REALM}/token`) {
    if (body.grant_type !== 'password' || !USERS.has(body.username) || USERS.get(body.username) !== body.password) {
      return send(res, 401, { error: 'invalid_grant', error_description: 'Invalid user credentials' });
    }
    return send(res, 200, {
      access_token: issueToken(body.username, body.client_id), expires_in: TOKEN_LIFETIME,
      refresh_expires_in: 0, token_type: 'Bearer', scope: 'profile email',
    });
  }

  if (req.method === 'POST' && p === '/collector/transactional-signature/request') {
    if (req.headers.authorization !== `Bearer ${FIRMAS_TOKEN}`) {
      return send(res, 401, { message: 'Unauthorized' });
    }
    const now = new Date();
    const minutes = Number(body.validationLinkLifetime || 1440);
    const id = crypto.randomUUID();
    return send(res, 200, {
      transactionalSignatureRequestId: id,
      validationLink: `http://127.0.0.1:${PORT}/validacion/${id}?ref=${encodeURIComponent(body.referenceTransaction || '')}`,
      registrationDate: now.toISOString(),
      linkExpirationDate: new Date(now.getTime() + minutes * 60000).toISOString(),
    });
  }

  const campaignApi = p.includes('/whatsapp-campaign/') || p.includes('/report-campaign/');
  if (!campaignApi) return send(res, 404, { message: 'Not found' });
  if (!validToken(req.headers.authorization)) return send(res, 401, { message: 'Unauthorized' });

  if (req.method === 'GET' && p.endsWith('/whatsapp-campaign/templates')) {
    return send(res, 200, TEMPLATES);
  }
  const template = /\/whatsapp-campaign\/templates\/([^/]+)$/.exec(p);
  if (req.method === 'GET' && template) {
    const found = TEMPLATES.find((t) => t.id === decodeURIComponent(template[1]));
    return found ? send(res, 200, found) : send(res, 404, { message: 'Template not found' });
  }
  if (req.method === 'POST' && p.endsWith('/whatsapp-campaign/send-template-batch')) {
    const createdAt = new Date().toISOString();
    const campaignHeaderId = nextCampaignHeaderId++;
    const messages = (body.messages || []).map((m) => ({
      campaignHeaderId, conversationId: crypto.randomUUID(), phone: m.phone, status: 'SENT', sentAt: createdAt, payload: m,
    }));
    campaigns.push({ campaignHeaderId, createdAt, templateId: body.templateId, messages });
    return send(res, 200, { campaignHeaderId, status: 'ACCEPTED', totalMessages: messages.length, createdAt });
  }
  if (req.method === 'POST' && p.endsWith('/report-campaign/report-campaigns')) {
    return send(res, 200, page(selectedCampaigns(body).filter((c) => !body.conversationId
      || c.messages.some((m) => m.conversationId === body.conversationId))
      .map((c) => ({ campaignHeaderId: c.campaignHeaderId, templateId: c.templateId, createdAt: c.createdAt,
        totalMessages: c.messages.length })), body));
  }
  if (req.method === 'POST' && p.endsWith('/report-campaign/report-campaigns-detail')) {
    return send(res, 200, page(selectedMessages(body).map(({ payload, ...m }) => m), body));
  }
  if (req.method === 'POST' && p.endsWith('/report-campaign/report-campaigns-detail-history')) {
    return send(res, 200, page(selectedMessages(body).map((m) => ({
      campaignHeaderId: m.campaignHeaderId, conversationId: m.conversationId, phone: m.phone,
      history: [{ status: m.status, at: m.sentAt }],
    })), body));
  }
  if (req.method === 'POST' && p.endsWith('/report-campaign/export-campaigns')) {
    const campaign = campaigns.find((c) => String(c.campaignHeaderId) === String(body.campaignHeaderId));
    if (!campaign) return send(res, 404, { message: 'Campaign not found' });
    const csv = ['campaignHeaderId,conversationId,phone,status,sentAt']
      .concat(campaign.messages.map((m) => [m.campaignHeaderId, m.conversationId, m.phone, m.status, m.sentAt]
        .map((v) => `"${String(v).replace(/"/g, '""')}"`).join(','))).join('\n');
    return send(res, 200, `${csv}\n`, 'text/csv');
  }
  return send(res, 404, { message: 'Not found' });
}

http.createServer((req, res) => {
  const chunks = [];
  req.on('data', (c) => chunks.push(c));
  req.on('end', () => {
    try {
      route(req, res, parseBody(req, Buffer.concat(chunks).toString('utf8')));
    } catch (e) {
      send(res, 400, { message: e.message });
    }
  });
}).listen(PORT, '127.0.0.1', () => console.log(`stand-ins listening on 127.0.0.1:${PORT}`));
